package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DateChooserPanel$10 implements ActionListener {
    final DateChooserPanel this$0;

    DateChooserPanel$10(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    /**
     * Any action from the source ends year editing by hiding the spinner.
     */
    public void actionPerformed(ActionEvent event) {
        this.this$0.hideYearSpinner();
    }
}
