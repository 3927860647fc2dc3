/*
 * Action whose every invocation calls prevWeek on the owning date chooser panel; the event and its
 * modifiers are ignored.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DateChooserPanel$19 extends AbstractAction {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$19(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        this.dateChooserPanel.prevWeek();
    }
}
