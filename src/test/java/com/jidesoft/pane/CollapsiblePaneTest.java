/*
 * Clicks the title component of a CollapsiblePane to collapse it and expand it again. The test
 * checks that the content pane is hidden and shown in step, and that listeners hear each change as
 * a before event followed by an after event.
 */
package com.jidesoft.pane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

public class CollapsiblePaneTest {
    @Test
    public void titleClickCollapsesAndExpands() {
        CollapsiblePane pane = new CollapsiblePane("Tools");
        pane.getContentPane().add(new JLabel("content"));
        final List<String> events = new ArrayList<String>();
        pane.addCollapsiblePaneListener(new CollapsiblePaneListener() {
            public void paneExpanding(CollapsiblePaneEvent e) {
                events.add("expanding");
            }

            public void paneExpanded(CollapsiblePaneEvent e) {
                events.add("expanded");
            }

            public void paneCollapsing(CollapsiblePaneEvent e) {
                events.add("collapsing");
            }

            public void paneCollapsed(CollapsiblePaneEvent e) {
                // Records whether the content pane is visible at the moment paneCollapsed fires.
                // The expected "false" shows the content is already hidden before listeners are
                // told.
                events.add("collapsed " + ((CollapsiblePane) e.getSource()).getContentPane().isVisible());
            }
        });

        // The pane starts expanded, so the first click collapses it.
        pane.getTitleComponent().doClick();
        assertTrue(pane.isCollapsed());
        assertFalse(pane.getContentPane().isVisible());
        pane.getTitleComponent().doClick();
        assertFalse(pane.isCollapsed());
        assertTrue(pane.getContentPane().isVisible());
        // setting the same state again tells nobody
        pane.setCollapsed(false);
        // Only the two clicks produce events, each an -ing event then an -ed event, collapse first
        // because the pane started expanded.
        assertEquals("[collapsing, collapsed false, expanding, expanded]", events.toString());
    }
}
