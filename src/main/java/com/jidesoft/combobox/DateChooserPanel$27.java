/*
 * Action whose every invocation calls moveToToday on the owning date chooser panel; the event and
 * its modifiers are ignored.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DateChooserPanel$27 extends AbstractAction {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$27(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        this.dateChooserPanel.moveToToday();
    }
}
