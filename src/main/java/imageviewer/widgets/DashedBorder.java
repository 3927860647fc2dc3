/*
 * Swing border that draws a 2 px dashed rectangle, with 5 px dashes and 5 px gaps, in a chosen
 * color (black by default). It reserves a 2 px inset on every side.
 */
package imageviewer.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.Border;

public class DashedBorder implements Border {
  private Color color;

  public DashedBorder() {
    this(Color.black);
  }

  public DashedBorder(Color color) {
    this.color = color;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setColor(color);
    // create a dashed border 2 pixels wide
    float[] dash = { 5.0f, 5.0f }; // 5 on, 5 off...
    Stroke stroke = new BasicStroke((float) 2, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    10.0f, dash, 0.0f);
    Stroke oldStroke = g2d.getStroke();
    g2d.setStroke(stroke);
    // draw a rectangle around the specified component not quite its width and height
    g2d.drawRect(x+1, y+1, w-2, h-2);
    // Restores the caller's stroke so later painting with this Graphics is not dashed.
    g2d.setStroke(oldStroke);
  }

  public Insets getBorderInsets(Component c) {
    return new Insets(2, 2, 2, 2);
  }

  public boolean isBorderOpaque() { return true; }
}
