/*
 * Handles clicks by their source: a color button selects its own color and is repainted, and the
 * panel's _defaultColor component clears the selection to null; any other source is ignored.
 */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorChooserPanel$ColorButtonSelectAction implements ActionListener {
    final ColorChooserPanel panel;

    ColorChooserPanel$ColorButtonSelectAction(ColorChooserPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ColorChooserPanel$ColorButton) {
            ColorChooserPanel$ColorButton button = (ColorChooserPanel$ColorButton) e.getSource();
            panel.setSelectedColor(button.getColor());
            button.repaint();
        }
        else if (e.getSource().equals(panel._defaultColor)) {
            panel.setSelectedColor(null);
        }
    }
}
