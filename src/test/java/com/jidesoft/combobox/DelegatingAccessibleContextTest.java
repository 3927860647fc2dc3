/*
 * Checks, on the Swing event thread, that a context built around a text field's accessible context
 * gives back that field's name and its TEXT role.
 */
package com.jidesoft.combobox;

import static org.junit.Assert.assertEquals;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DelegatingAccessibleContextTest {

    /** Name and role are asked of the context the wrapper is built around. */
    @Test
    public void queriesReachTheWrappedContext() throws Exception {
        // invokeAndWait runs the checks on the event dispatch thread and rethrows a failed
        // assertion wrapped in an InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            JTextField editor = new JTextField();
            editor.getAccessibleContext().setAccessibleName("Patient name");
            AccessibleContext context = new AbstractComboBox$AccessibleJComboBox$DelegatingAccessibleContext(editor.getAccessibleContext());
            assertEquals("Patient name", context.getAccessibleName());
            assertEquals(AccessibleRole.TEXT, context.getAccessibleRole());
        });
    }
}
