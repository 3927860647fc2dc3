package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DateChooserPanel$11 implements ChangeListener {
    final DateChooserPanel this$0;

    DateChooserPanel$11(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    public void stateChanged(ChangeEvent event) {
        // Refires nothing while _suppressSelectionEvent is set. The cast requires a
        // DefaultDateSelectionModel.
        if (!this.this$0._suppressSelectionEvent) {
            ((DefaultDateSelectionModel) this.this$0.getSelectionModel()).fireSelectionChanged(new DateSelectionEvent(this.this$0.getSelectionModel()));
        }
    }
}
