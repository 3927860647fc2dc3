/*
 * Closes the owner's dialog without setting a dialog result or touching the selection, and does
 * nothing when no dialog exists.
 */
package com.jidesoft.combobox;

import com.jidesoft.dialog.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractComboBox$7 extends AbstractAction {
	final AbstractComboBox owner;
    
    AbstractComboBox$7(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void actionPerformed(final ActionEvent actionevent) {
        final StandardDialog dialog = this.owner._dialog;
        if (dialog == null) {
        	return;
        }
        dialog.setVisible(false);
    }
}
