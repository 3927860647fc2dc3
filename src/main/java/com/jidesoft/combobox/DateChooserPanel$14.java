package com.jidesoft.combobox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class DateChooserPanel$14 implements FocusListener {
    final DateChooserPanel this$0;

    DateChooserPanel$14(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    /**
     * Losing focus hides the year spinner; gaining focus does nothing.
     */
    public void focusLost(FocusEvent event) {
        this.this$0.hideYearSpinner();
    }

    public void focusGained(FocusEvent event) {
    }
}
