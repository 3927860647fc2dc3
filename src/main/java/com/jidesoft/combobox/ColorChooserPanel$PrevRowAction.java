/*
 * Action that moves the panel's focus up a row by calling prevRow; the event's contents are not
 * used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$PrevRowAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$PrevRowAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.prevRow();
    }
}
