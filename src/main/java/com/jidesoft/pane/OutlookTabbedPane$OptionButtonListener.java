/*
 * Opens the pane's option dialog through displayOptionDialog each time it receives an action.
 */
package com.jidesoft.pane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutlookTabbedPane$OptionButtonListener implements ActionListener {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$OptionButtonListener(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e) {
        pane.displayOptionDialog();
    }
}
