package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DateChooserPanel$21 extends AbstractAction {
    final DateChooserPanel this$0;

    DateChooserPanel$21(DateChooserPanel panel) {
        this.this$0 = panel;
    }

    /**
     * Delegates to the owning panel's prevMonth and holds no state.
     */
    public void actionPerformed(ActionEvent event) {
        this.this$0.prevMonth();
    }
}
