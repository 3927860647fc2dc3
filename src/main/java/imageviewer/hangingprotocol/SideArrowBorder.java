/*
 * Paints a dark green frame with a solid strip and a triangular arrow on the left (side 0) or
 * right (side 1) edge, the arrow's tip arrowOffset pixels below the top. The insets reserve twice
 * arrowSize on the arrow side and 1 pixel elsewhere.
 */
package imageviewer.hangingprotocol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class SideArrowBorder extends AbstractBorder {

  /**
   * 0 puts the arrow on the left, 1 on the right; any other value paints nothing and leaves the
   * passed insets untouched, which are zeros from the one-argument form.
   */
  private int side = 0;
  private int arrowSize = 10;
  private static final int DEFAULT_OFFSET = 10;
  private int arrowOffset = DEFAULT_OFFSET;
  final TextOverlayPanel owner;

  public SideArrowBorder(TextOverlayPanel owner) {
    super();
    this.owner = owner;
  }

  public int getOffset() {
    return arrowOffset;
  }

  /**
   * The offset the arrow starts with, measured from the top of the popup.
   */
  public int getDefaultOffset() {
    return DEFAULT_OFFSET;
  }

  public int getArrowSize() {
    return arrowSize;
  }

  public void setSide(int side) {
    this.side = side;
  }

  public void setOffset(int offset) {
    this.arrowOffset = offset;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g2d.getColor();

    g2d.setColor(Color.GREEN.darker());

    if (side == 0) {
      // With the default size of 10 the strip fills x+10 to x+20, inside the 20-pixel left inset;
      // its height follows owner, not the height passed in.
      g2d.fillRect(x + arrowSize, y, arrowSize, owner.getHeight());
      g2d.drawRect(x + arrowSize, y, width - arrowSize - 1, height - 1);
    } else if (side == 1) {
      g2d.fillRect(x + width - arrowSize * 2, y, arrowSize, owner.getHeight());
      g2d.drawRect(x, y, width - arrowSize - 1, height - 1);
    }

    if (side == 0) {
      // With size 10 and offset 10 the triangle runs (x+10, y), (x, y+10), (x+10, y+20), its tip
      // on the outer edge.
      int xPoints[] = {x + arrowSize, x, x + arrowSize};
      int yPoints[] = {y + arrowOffset - arrowSize, y + arrowOffset, y + arrowOffset + arrowSize};
      g2d.fillPolygon(xPoints, yPoints, xPoints.length);
    } else if (side == 1) {
      int xPoints[] = {x + width - arrowSize, x + width, x + width - arrowSize};
      int yPoints[] = {y + arrowOffset - arrowSize, y + arrowOffset, y + arrowOffset + arrowSize};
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

    if (side == 0) {
      newInsets.left = arrowSize * 2;
      newInsets.top = 1;
      newInsets.right = 1;
      newInsets.bottom = 1;
    } else if (side == 1) {
      newInsets.left = 1;
      newInsets.top = 1;
      newInsets.right = arrowSize * 2;
      newInsets.bottom = 1;
    }

    return newInsets;
  }
}
