/*
 * Passes every change event it receives to the owning panel's handleStateChange; the event itself
 * is not inspected.
 */
package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DateChooserPanel$13 implements ChangeListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$13(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void stateChanged(ChangeEvent event) {
        this.dateChooserPanel.handleStateChange();
    }
}
