/*
 * Paints a frame with a horizontal strip near the top and, when side is non-negative, an upward
 * arrow whose tip is side pixels from the left; the insets always reserve twice arrowSize on top
 * and 1 pixel elsewhere.
 */
package imageviewer.hangingprotocol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class TopArrowBorder extends AbstractBorder {

  /**
   * Horizontal tip position relative to x; negative values, the default included, mean no arrow
   * and a gray frame, otherwise dark red.
   */
  private int side = -1;
  private int arrowSize = 10;
  final TextOverlayPanel owner;

  public TopArrowBorder(TextOverlayPanel owner) {
    super();
    this.owner = owner;
  }

  public void setSide(int side) {
    this.side = side;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g2d.getColor();

    if (side >= 0) {
      g2d.setColor(Color.RED.darker());
    } else {
      g2d.setColor(Color.GRAY);
    }

    g2d.fillRect(x, y + arrowSize, owner.getWidth(), arrowSize);
    g2d.drawRect(x, y + arrowSize, width - 1, height - arrowSize - 1);

    if (side >= 0) {
      // For side 50 and size 10: (x+40, y+10), (x+50, y), (x+60, y+10).
      int xPoints[] = {x + side - arrowSize, x + side, x + side + arrowSize};
      int yPoints[] = {y + arrowSize, y, y + arrowSize};
      g2d.fillPolygon(xPoints, yPoints, xPoints.length);
    }

    g2d.setColor(oldColor);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return getBorderInsets(c, new Insets(0, 0, 0, 0));
  }

  @Override
  public Insets getBorderInsets(Component c, Insets newInsets) {
    newInsets = (newInsets == null) ? new Insets(0, 0, 0, 0) : newInsets;

    newInsets.left = 1;
    newInsets.top = arrowSize * 2;
    newInsets.right = 1;
    newInsets.bottom = 1;

    return newInsets;
  }
}
