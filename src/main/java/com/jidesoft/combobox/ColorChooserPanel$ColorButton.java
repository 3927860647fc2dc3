/*
 * A borderless, non-opaque button that paints a swatch of its color inside a gray outline, inset
 * from its edges, and carries an index the owning panel uses to identify the cell.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;

public class ColorChooserPanel$ColorButton extends JideButton {
    private Color color;
    /**
     * Position of this cell among the panel's cells; the named subclass uses it to look up a
     * tooltip name.
     */
    private int index;
    final ColorChooserPanel panel;

    public ColorChooserPanel$ColorButton(ColorChooserPanel panel, Color color, int index) {
        super();
        this.panel = panel;
        setColor(color);
        setIndex(index);
        setBorder(BorderFactory.createEmptyBorder());
        setMargin(new Insets(0, 0, 0, 0));
        setOpaque(false);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth() - 1;
        int height = getHeight() - 1;
        g.setColor(Color.gray);
        // With a 20×20 button, width and height are 19, so the outline spans pixels 3 to 16 and
        // the fill spans 4 to 15, inside it.
        g.drawRect(3, 3, width - 6, height - 6);
        g.setColor(color);
        g.fillRect(4, 4, width - 6 - 1, height - 6 - 1);
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
