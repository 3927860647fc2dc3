package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DateChooserPanel$22 extends AbstractAction {
    final DateChooserPanel this$0;

    DateChooserPanel$22(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    /**
     * Delegates to the owning panel's nextMonth and holds no state.
     */
    public void actionPerformed(ActionEvent event) {
        this.this$0.nextMonth();
    }
}
