/*
 * Abandons the popup: if the client property "AbstractComboBox.isTableCellEditor" holds a
 * CellEditor, editing is cancelled. The popup is hidden either way.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;

class AbstractComboBox$9 extends AbstractAction {
	final AbstractComboBox owner;
    
    AbstractComboBox$9(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void actionPerformed(final ActionEvent actionevent) {
        final Object clientProperty = this.owner.getClientProperty("AbstractComboBox.isTableCellEditor");
        if (clientProperty instanceof CellEditor) {
        	((CellEditor)clientProperty).cancelCellEditing();
        }
        this.owner.hidePopup();
    }
}
