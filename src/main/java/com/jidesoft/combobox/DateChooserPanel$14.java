/*
 * Focus listener that hides the owning panel's year spinner when focus is lost and does nothing
 * when focus is gained.
 */
package com.jidesoft.combobox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class DateChooserPanel$14 implements FocusListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$14(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void focusLost(FocusEvent event) {
        this.dateChooserPanel.hideYearSpinner();
    }

    public void focusGained(FocusEvent event) {
    }
}
