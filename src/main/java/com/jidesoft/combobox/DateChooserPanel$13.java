package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DateChooserPanel$13 implements ChangeListener {
    final DateChooserPanel this$0;

    DateChooserPanel$13(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    /**
     * Every state change from the source is routed to handleStateChange.
     */
    public void stateChanged(ChangeEvent event) {
        this.this$0.handleStateChange();
    }
}
