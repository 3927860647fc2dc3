// Stand-in for the commercial JIDE grid class com.jidesoft.grid.CellStyle (not served): the look of one
// table or header cell, as the program's header style models set it.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Font;
import javax.swing.Icon;
import javax.swing.border.Border;

public class CellStyle {
    private int horizontalAlignment = -1;
    private int verticalAlignment = -1;
    private Font font;
    private Icon icon;
    private Color foreground;
    private Color background;
    private Border border;

    public int getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(int alignment) { horizontalAlignment = alignment; }
    public int getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(int alignment) { verticalAlignment = alignment; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public Color getForeground() { return foreground; }
    public void setForeground(Color foreground) { this.foreground = foreground; }
    public Color getBackground() { return background; }
    public void setBackground(Color background) { this.background = background; }
    public Border getBorder() { return border; }
    public void setBorder(Border border) { this.border = border; }
}
