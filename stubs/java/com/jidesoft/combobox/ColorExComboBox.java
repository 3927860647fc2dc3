// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.ColorExComboBox (not served): a combo box
// whose popup is a ColorChooserPanel; it shows the color as a swatch, with its value when colorValueVisible.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import com.jidesoft.converter.ObjectConverterManager;

public class ColorExComboBox extends ExComboBox implements PropertyChangeListener {
    private boolean allowMoreColors = true;
    private boolean allowDefaultColor = true;
    private boolean colorValueVisible = true;

    public ColorExComboBox() {
        super(DROPDOWN);
        setType(Color.class);
        setEditable(false);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
                final Color color = value instanceof Color ? (Color) value : null;
                label.setText(color == null ? "" : isColorValueVisible() ? ObjectConverterManager.toString(color) : "");
                label.setIcon(new Icon() {
                    public void paintIcon(Component c, Graphics g, int x, int y) {
                        g.setColor(Color.GRAY);
                        g.drawRect(x, y, 15, 11);
                        if (color != null) {
                            g.setColor(color);
                            g.fillRect(x + 1, y + 1, 14, 10);
                        }
                    }

                    public int getIconWidth() { return 16; }

                    public int getIconHeight() { return 12; }
                });
                return label;
            }
        });
    }

    @Override
    public PopupPanel createPopupComponent() {
        ColorChooserPanel panel = new ColorChooserPanel(ColorChooserPanel.DEFAULT_COLORS, null, 8, 5,
                isAllowMoreColors(), isAllowDefaultColor(), getLocale());
        panel.addPropertyChangeListener("selectedColor", this);
        return panel;
    }

    /** A color chosen in the popup becomes the selection. */
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selectedColor".equals(evt.getPropertyName())) {
            setSelectedItem(evt.getNewValue());
            if (isPopupVisible()) {
                hidePopup();
            }
        }
    }

    public Color getSelectedColor() {
        Object item = getSelectedItem();
        return item instanceof Color ? (Color) item : null;
    }

    public void setSelectedColor(Color color) {
        setSelectedItem(color);
    }

    public boolean isAllowMoreColors() { return allowMoreColors; }

    public void setAllowMoreColors(boolean allow) { allowMoreColors = allow; }

    public boolean isAllowDefaultColor() { return allowDefaultColor; }

    public void setAllowDefaultColor(boolean allow) { allowDefaultColor = allow; }

    public boolean isColorValueVisible() { return colorValueVisible; }

    public void setColorValueVisible(boolean visible) {
        colorValueVisible = visible;
        repaint();
    }
}
