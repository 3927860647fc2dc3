/*
 * Turns a change event into a selection-changed event on the panel's selection model, unless the
 * panel's _suppressSelectionEvent flag is set.
 */
package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DateChooserPanel$11 implements ChangeListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$11(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void stateChanged(ChangeEvent event) {
        // The cast means the panel's selection model must be a DefaultDateSelectionModel, or a
        // ClassCastException is thrown.
        if (!this.dateChooserPanel._suppressSelectionEvent) {
            ((DefaultDateSelectionModel) this.dateChooserPanel.getSelectionModel()).fireSelectionChanged(new DateSelectionEvent(this.dateChooserPanel.getSelectionModel()));
        }
    }
}
