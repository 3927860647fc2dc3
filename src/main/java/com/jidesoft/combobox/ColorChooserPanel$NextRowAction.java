/*
 * Action that moves the panel's focus down a row by calling nextRow; the event's contents are not
 * used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$NextRowAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$NextRowAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.nextRow();
    }
}
