/*
 * Follows changes to the pane's selected index and marks the button at the same position in
 * getButtons() as selected. A negative index, or one not below the number of buttons, leaves the
 * buttons unchanged.
 */
package com.jidesoft.pane;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener used to sync up the selected tab and the toggle buttons.
 */
class OutlookTabbedPane$SelectedButtonSync implements ChangeListener {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$SelectedButtonSync(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void stateChanged(ChangeEvent changeEvent) {
        int index = pane.getSelectedIndex();
        if (OutlookTabbedPane.iteration == 0) {
            if (index < 0) {
                return;
            }
        }
        if (index < pane.getButtons().size()) {
            ((AbstractButton) pane.getButtons().get(index)).setSelected(true);
        }
    }
}
