/*
 * Acts on whichever cell currently has focus: it clears the selection, clicks the more-colors
 * button, or selects the focused color, and does nothing when no cell has focus.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ColorChooserPanel$SelectColorAction extends AbstractAction {
    final ColorChooserPanel panel;

    ColorChooserPanel$SelectColorAction(ColorChooserPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // -1: default color, -2: more colors button, -3: nothing focused
        int index = panel.getFocusedCellIndex();
        if (index == -1) {
            panel.setSelectedColor(null);
        }
        else if (index == -2) {
            // Clicking the button runs its own listeners rather than picking a color here.
            panel._moreColor.doClick();
        }
        else if (index != -3) {
            // Any other index is used directly as a position in getPossibleColors(), so it must be
            // a valid index into that array.
            panel.setSelectedColor(panel.getPossibleColors()[index]);
        }
    }
}
