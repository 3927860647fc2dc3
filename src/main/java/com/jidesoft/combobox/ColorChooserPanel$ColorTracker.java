/*
 * Listens on a JColorChooser and, each time an action fires, stores the chooser's current color
 * for later reads through getColor.
 */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JColorChooser;

class ColorChooserPanel$ColorTracker implements ActionListener, Serializable {
    JColorChooser chooser;
    Color color;

    public ColorChooserPanel$ColorTracker(JColorChooser c) {
        chooser = c;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Overwrites any earlier value; before the first action getColor returns null.
        color = chooser.getColor();
    }

    public Color getColor() {
        return color;
    }
}
