/*
 * Listens to the combo box's data model. Insertions, removals and content changes with a real
 * index range go to the owner's listDataChanged. A content change with an index of -1 is treated
 * as a selection change: the editor is updated to show the model's selected item, and selection
 * listeners are notified when both indices are -1 and _ignoreSelectionChange is not set.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideSwingUtilities;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class AbstractComboBox$2 implements ListDataListener {
	final AbstractComboBox owner;
    
    AbstractComboBox$2(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void contentsChanged(final ListDataEvent listdataevent) {
    	// Both indices set, as in 2 to 5, means items changed rather than the selection.
    	if (listdataevent.getIndex0() != -1 && listdataevent.getIndex1() != -1) {
    		this.owner.listDataChanged();
    		return;
    	}
    	final Object selectedItem = this.owner.dataModel.getSelectedItem();
    	// If the editor already shows the selected item, it is not reset and nothing is fired
    	// again.
    	if (JideSwingUtilities.equals(selectedItem, this.owner.getEditor().getItem(), true)) {
    		return;
    	}
    	this.owner.getEditor().setItem(selectedItem);
    	// Type 0 is ListDataEvent.CONTENTS_CHANGED. With index0 -1 and index1 3, the editor is
    	// updated but no notification is sent.
    	if (listdataevent.getType() == 0 && listdataevent.getIndex0() == -1 && listdataevent.getIndex1() == -1 && !this.owner._ignoreSelectionChange) {
    		this.owner.selectedItemChanged();
    		this.owner.notifySelectionChanged();
    	}
    }
    
    public void intervalAdded(final ListDataEvent listdataevent) {
        this.owner.listDataChanged();
    }
    
    public void intervalRemoved(final ListDataEvent listdataevent) {
        this.owner.listDataChanged();
    }
}
