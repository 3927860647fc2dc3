/*
 * Button whose size comes from the owning panel's getButtonPreferredSize, with its minimum size
 * tied to that same value. It ignores fonts from the look and feel but accepts fonts set in code.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideButton;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.plaf.FontUIResource;

class DateChooserPanel$2 extends JideButton {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$2(DateChooserPanel panel, String s) {
        super(s);
        this.dateChooserPanel = panel;
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        return this.dateChooserPanel.getButtonPreferredSize(this);
    }

    public void setFont(Font font) {
        // FontUIResource marks a font that the look and feel installed, so skipping those keeps a
        // font that was set in code through updateUI.
        if (font instanceof FontUIResource)
            return;
        super.setFont(font);
    }
}
