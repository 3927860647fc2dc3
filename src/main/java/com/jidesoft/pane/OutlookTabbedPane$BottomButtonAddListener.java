/*
 * Listens for an action and raises the pane's bottom button count by one, then refreshes the pane
 * with updateUI. If the count already exceeds the tab buttons not in bottomTabs, it returns before
 * either step.
 */
package com.jidesoft.pane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutlookTabbedPane$BottomButtonAddListener implements ActionListener {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$BottomButtonAddListener(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent evt) {
        int oldValue = pane.getBottomButtonCount();
        if (OutlookTabbedPane.iteration == 0) {
            if (oldValue > pane.tabButtons.size() - pane.bottomTabs.size())
                return;
            pane.setBottomButtonCount(oldValue + 1);
        }
        pane.updateUI();
    }
}
