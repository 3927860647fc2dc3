/*
 * Paints each entry of a color combo box as a filled swatch. One panel is reused for every cell,
 * and it takes its background from the cell's Color value at paint time.
 */
package imageviewer.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

class ColorCellRenderer extends JPanel implements ListCellRenderer {
protected Color color = Color.black;
final ColorComboBox combo;
public ColorCellRenderer(ColorComboBox combo) {
  super();
  
  this.combo = combo;
  
  // A white margin of 2 px above and below and 10 px at the sides, then a 1 px black line, so the
  // swatch sits inset in the cell.
  setBorder(new CompoundBorder(                                
      new MatteBorder(2, 10, 2, 10, Color.white),     
          new LineBorder(Color.black)));
}
public Component getListCellRendererComponent(JList list, Object value,
  int index, boolean isSelected, boolean cellHasFocus)
{
  // A value that is not a Color keeps the previous cell's color.
  if (value instanceof Color)
    color = (Color) value;
  return this;
}
public void paint(Graphics g)
{
  setBackground(color);
  super.paint(g);
}
}
