/*
 * Action that moves the panel's focus to the first cell by calling firstCell; the event's contents
 * are not used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$FirstCellAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$FirstCellAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.firstCell();
    }
}
