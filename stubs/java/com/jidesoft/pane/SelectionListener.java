/*
 * Part of the OutlookTabbedPane stand-in (not served): enables the option dialog's Move Up and
 * Move Down buttons for the row selected in its list.
 */
package com.jidesoft.pane;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {
    private final OutlookTabbedPane$OptionDialog dialog;

    SelectionListener(OutlookTabbedPane$OptionDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        OutlookTabbedPane pane = dialog.pane;
        int index = pane.optionList.getSelectedIndex();
        int size = pane.optionList.getModel().getSize();
        pane.moveUpButton.setEnabled(index > 0);
        pane.moveDownButton.setEnabled(index >= 0 && index < size - 1);
    }
}
