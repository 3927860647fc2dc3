/*
 * Action that moves the panel's focus to the last cell by calling lastCell; the event's contents
 * are not used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$LastCellAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$LastCellAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.lastCell();
    }
}
