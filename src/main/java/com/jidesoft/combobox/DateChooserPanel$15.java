/*
 * On each property change, gives the source component a one-pixel matte border drawn in the look
 * and feel's TextField.foreground color. The border sits on the right edge for left-to-right
 * orientation and on the left edge otherwise.
 */
package com.jidesoft.combobox;

import com.jidesoft.plaf.UIDefaultsLookup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.MatteBorder;

class DateChooserPanel$15 implements PropertyChangeListener {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$15(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void propertyChange(PropertyChangeEvent event) {
            // The source is cast to JComponent, so this listener only works on Swing components.
            JComponent component = (JComponent) event.getSource();
            boolean leftToRight = ((JComponent) event.getSource()).getComponentOrientation().isLeftToRight();
            MatteBorder border;
            // createMatteBorder takes top, left, bottom and right insets, so (0,0,0,1) draws only
            // the right edge.
            if (leftToRight)
                border = BorderFactory.createMatteBorder(0,0,0,1, UIDefaultsLookup.getColor("TextField.foreground"));
            else
                border = BorderFactory.createMatteBorder(0,1, 0, 0, UIDefaultsLookup.getColor("TextField.foreground"));
            component.setBorder(border);
    }
}
