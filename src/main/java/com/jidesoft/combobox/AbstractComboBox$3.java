/*
 * Handles selection in the popup. On an ItemEvent whose state change is 1 (ItemEvent.SELECTED), it
 * copies the popup panel's selected object into the combo box unless _skipPopupSelection is set or
 * the editor or popup panel is missing. It then closes the popup if it is open.
 */
package com.jidesoft.combobox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AbstractComboBox$3 implements ItemListener {
    final AbstractComboBox owner;
    
    AbstractComboBox$3(final AbstractComboBox comboBox) {
        this.owner = comboBox;
    }
    
    public void itemStateChanged(final ItemEvent itemevent) {
        if (itemevent.getStateChange() != 1) {
            return;
        }
        if (!this.owner._skipPopupSelection && this.owner._editor != null && this.owner._popupPanel != null) {
            this.owner.setSelectedItem(this.owner._popupPanel.getSelectedObject());
        }
        if (this.owner.isPopupVisible()) {
            this.owner.hidePopup();
        }
    }
}
