/*
 * Accessibility support for AbstractComboBox. It reports the combo-box role, asks the installed UI
 * delegate for children when there is one, and offers a single action that toggles the popup. It
 * exposes the selection as at most one item, and reads selected children from the popup's list
 * only when the popup panel is a ComboPopup. The methods that would change the selection do
 * nothing.
 */
package com.jidesoft.combobox;

import com.jidesoft.plaf.UIDefaultsLookup;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.swing.JComponent;
import javax.swing.plaf.basic.ComboPopup;

public class AbstractComboBox$AccessibleJComboBox extends JComponent.AccessibleJComponent implements AccessibleAction, AccessibleSelection {
    private AbstractComboBox$AccessibleJComboBox$DelegatingAccessibleContext contextWrapper;
    final AbstractComboBox owner;
    
    protected AbstractComboBox$AccessibleJComboBox(final AbstractComboBox comboBox) {
        // comboBox.super() binds this object to the given combo box as the enclosing instance that
        // the inner AccessibleJComponent class needs.
        comboBox.super();
    	this.contextWrapper = null;
        this.owner = comboBox;
    }
    
    public int getAccessibleChildrenCount() {
        // Without a UI delegate, it falls back to JComponent's own child count.
        if (this.owner.ui != null) {
            return this.owner.ui.getAccessibleChildrenCount(this.owner);
        }
        return super.getAccessibleChildrenCount();
    }
    
    public Accessible getAccessibleChild(final int n) {
        if (this.owner.ui != null) {
            return this.owner.ui.getAccessibleChild(this.owner, n);
        }
        return super.getAccessibleChild(n);
    }
    
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.COMBO_BOX;
    }
    
    public AccessibleAction getAccessibleAction() {
        return this;
    }
    
    public String getAccessibleActionDescription(final int n) {
        // Only index 0 is valid, matching getAccessibleActionCount. Its text comes from the UI
        // default ComboBox.togglePopupText, and any other index gets null.
        if (n == 0) {
            return UIDefaultsLookup.getString("ComboBox.togglePopupText");
        }
        return null;
    }
    
    public int getAccessibleActionCount() {
        return 1;
    }
    
    public boolean doAccessibleAction(final int n) {
    	if (n == 0) {
            // Flips the popup: a closed popup opens, an open one closes.
            this.owner.setPopupVisible(!this.owner.isPopupVisible());
            return true;
        }
        return false;
    }
    
    public AccessibleSelection getAccessibleSelection() {
        return this;
    }
    
    public int getAccessibleSelectionCount() {
        final Object selectedItem = this.owner.getSelectedItem();
        // The count is 0 or 1, since the combo holds at most one selected item.
        if (selectedItem != null) {
            return 1;
        }
        return 0;
    }
    
    public Accessible getAccessibleSelection(final int n) {
        final PopupPanel popupPanel = this.owner.getPopupPanel();
    	if (popupPanel == null) {
    		return null;
    	}
    	// Only a ComboPopup exposes a list, so any other popup panel yields no selected child.
    	if (!(popupPanel instanceof ComboPopup)) {
    		return null;
    	}
    	final AccessibleContext accessibleContext = ((ComboPopup)popupPanel).getList().getAccessibleContext();
    	if (accessibleContext == null) {
    		return null;
    	}
    	final AccessibleSelection accessibleSelection = accessibleContext.getAccessibleSelection();
    	if (accessibleSelection == null) {
    		return null;
    		
    	}
    	// Index n is resolved against the popup list's own selection.
    	return accessibleSelection.getAccessibleSelection(n);
    }
    
    public boolean isAccessibleChildSelected(final int n) {
        // Returns false, and the four mutators below are empty, so assistive tools can read the
        // selection here but not change it.
        return false;
    }
    
    public void addAccessibleSelection(final int n) {
    }
    
    public void removeAccessibleSelection(final int n) {
    }
    
    public void clearAccessibleSelection() {
    }
    
    public void selectAllAccessibleSelection() {
    }
}
