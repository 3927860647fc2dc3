/*
 * Transparent text field for use in a combo box. It handles key bindings only while it is visible
 * and has a positive width, so a hidden or zero-width field does not take keystrokes.
 */
package com.jidesoft.combobox;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class AbstractComboBox$ComboBoxTextField extends JTextField implements ProcessKeyBinding {
   public  AbstractComboBox$ComboBoxTextField() {
        this.setOpaque(false);
        // The client property asks look-and-feels that read Synthetica.opaque to paint the field
        // transparent as well.
        this.putClientProperty("Synthetica.opaque", Boolean.FALSE);
    }
    
    public boolean processKeyBinding(final KeyStroke keystroke, final KeyEvent keyevent, final int n, final boolean b) {
    	boolean processKeyBinding = false;
        // Returning false leaves the keystroke unhandled by this field, so other bindings can
        // still act on it.
        if (!this.isVisible() || this.getSize().width <= 0) {
        	return processKeyBinding;
        }
        processKeyBinding = super.processKeyBinding(keystroke, keyevent, n, b);
        if (processKeyBinding) {
            return true;
        }
        return processKeyBinding;
    }
}
