/*
 * Commits and closes the popup. When the client property "AbstractComboBox.isTableCellEditor"
 * holds a CellEditor, editing is stopped, except for an AbstractJideCellEditor whose auto stop is
 * off. The popup is hidden in every case.
 */
package com.jidesoft.combobox;

import com.jidesoft.grid.AbstractJideCellEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;

class AbstractComboBox$8 extends AbstractAction {
	final AbstractComboBox owner;
    
    AbstractComboBox$8(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void actionPerformed(final ActionEvent actionevent) {
        final Object clientProperty = this.owner.getClientProperty("AbstractComboBox.isTableCellEditor");
        if (clientProperty instanceof CellEditor) {
        	// Plain CellEditors are stopped directly; an AbstractJideCellEditor is stopped only if
        	// isAutoStopCellEditing is true.
        	if (!(clientProperty instanceof AbstractJideCellEditor) || ((AbstractJideCellEditor)clientProperty).isAutoStopCellEditing()) {
        		((CellEditor)clientProperty).stopCellEditing();
        	}
        }
        this.owner.hidePopup();
    }
}
