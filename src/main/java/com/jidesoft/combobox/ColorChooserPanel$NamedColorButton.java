/*
 * Color button whose tooltip is the configured name at its index, falling back to the converter's
 * text for its color.
 */
package com.jidesoft.combobox;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;
import java.awt.event.MouseEvent;

class ColorChooserPanel$NamedColorButton extends ColorChooserPanel$ColorButton {
    final ColorChooserPanel panel;

    ColorChooserPanel$NamedColorButton(ColorChooserPanel panel, Color color, int index) {
        super(panel, color, index);
        this.panel = panel;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // use the configured color name when there is one for this cell
        if (panel._colorNames != null && getIndex() < panel._colorNames.length) {
            return panel._colorNames[getIndex()];
        }
        // Reached when no names are configured or the index lies past the names array, e.g. index
        // 5 with three names.
        return ObjectConverterManager.toString(getColor());
    }
}
