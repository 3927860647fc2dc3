/*
 * Opens the panel's color chooser near the component that fired the event, with a title from the
 * "Color.dialogTitle" resource in the panel's locale, starting from the current selection.
 */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorChooserPanel$ColorDialogAction implements ActionListener {
    final ColorChooserPanel panel;

    ColorChooserPanel$ColorDialogAction(ColorChooserPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a Component, or this cast throws.
        Component parent = (Component) e.getSource();
        Color c = panel.showColorChooser(parent, panel.getResourceString("Color.dialogTitle", panel.getLocale()), panel.getSelectedColor());
        // A null result leaves the current selection unchanged.
        if (c != null) {
            panel.setSelectedColor(c);
        }
    }
}
