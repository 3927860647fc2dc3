/*
 * Action that moves the panel's focus to the next cell by calling nextCell; the event's contents
 * are not used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$NextCellAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$NextCellAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.nextCell();
    }
}
