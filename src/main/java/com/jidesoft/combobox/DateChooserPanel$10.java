/*
 * Closes the owning date chooser panel's year spinner each time the action event it listens for
 * fires.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DateChooserPanel$10 implements ActionListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$10(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        this.dateChooserPanel.hideYearSpinner();
    }
}
