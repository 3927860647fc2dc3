/*
 * Action that moves the panel's focus to the previous cell by calling prevCell; the event's
 * contents are not used.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$PrevCellAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$PrevCellAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.prevCell();
    }
}
