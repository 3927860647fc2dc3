/*
 * Confirms the popup dialog. If a dialog exists, it records dialog result 0 and hides the dialog.
 * Then, when an editor exists, it copies the popup panel's selected object into the combo box and
 * repaints the editor.
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;

class AbstractComboBox$6 extends AbstractAction {
	final AbstractComboBox owner;
    
    AbstractComboBox$6(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void actionPerformed(final ActionEvent actionevent) {
    	if (this.owner._dialog != null) {
    		this.owner._dialog.setDialogResult(0);
    		this.owner._dialog.setVisible(false);
    	}
    	final ComboBoxEditor editor = this.owner.getEditor();
    	// With no editor, the selection is left as it was.
    	if (editor != null) {
    		this.owner.setSelectedItem(this.owner._popupPanel.getSelectedObject());
    		((Component)this.owner.getEditor()).repaint();
    	}
    }
}
