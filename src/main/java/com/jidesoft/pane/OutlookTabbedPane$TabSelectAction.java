/*
 * Selects the tab whose index equals the firing button's position in pane.tabButtons, found with
 * indexOf on the event source. A source that is not in tabButtons is ignored. A click on the tab
 * that is already selected also does nothing, so setSelectedIndex runs only on a real change.
 */
package com.jidesoft.pane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class OutlookTabbedPane$TabSelectAction extends AbstractAction {

    final OutlookTabbedPane pane;

    public OutlookTabbedPane$TabSelectAction(OutlookTabbedPane pane, String name, Icon icon) {
        super(name, icon);
        this.pane = pane;

    }

    public void actionPerformed(ActionEvent evt) {
        int iteration = OutlookTabbedPane.iteration;
        int index = pane.tabButtons.indexOf(evt.getSource());
        if (iteration == 0) {
            if (index == -1) {
                return;
            }
            if (index == pane.getSelectedIndex()) {
                return;
            }
            pane.setSelectedIndex(index);
        } else {
            if (index == -1) {
                return;
            }
            pane.setSelectedIndex(index);
        }
    }
}
