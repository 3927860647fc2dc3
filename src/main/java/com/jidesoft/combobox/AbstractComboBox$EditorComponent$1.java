/*
 * Opens the combo box popup when the binding fires and the popup is hidden, returning true; with
 * the popup already showing it returns false, reporting the key as unhandled. With a nonzero
 * flowFlag it only reports whether the popup is visible.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.DelegateAction;

import java.awt.event.ActionEvent;

class AbstractComboBox$EditorComponent$1 extends DelegateAction {
    final AbstractComboBox$EditorComponent editorComponent;

    AbstractComboBox$EditorComponent$1(AbstractComboBox$EditorComponent component) {
        super();
        editorComponent = component;
    }

    public boolean delegateActionPerformed(ActionEvent e) {
        boolean popupVisible = editorComponent.comboBox.isPopupVisible();
        if (PopupPanel.flowFlag == 0) {
            if (!popupVisible) {
                editorComponent.comboBox.showPopup();
                return true;
            }
            popupVisible = false;
        }
        return popupVisible;
    }

}
