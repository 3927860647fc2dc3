/*
 * Paints an outline around a component, with a filled band across the top and, when a marker
 * position is set, a triangular tab pointing up at that x. Setting a marker switches band and tab
 * to the selection color; without one, the band is gray. The insets reserve two tab heights at the
 * top for the tab and the band.
 */
package imageviewer.hangingprotocol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class SelectionBorder extends AbstractBorder {
    
    final HangingStepsPanel viewer;    
    /**
     * -1 means no marker; any value of 0 or more draws the tab and colors the band.
     */
    private int markerX = -1;
    private int tabHeight = 10;

    public SelectionBorder(HangingStepsPanel viewer) {
        super();
        this.viewer = viewer;
    }

    public void setMarkerX(int x) {
        this.markerX = x;
    }
    
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D)g;
        
        // Save current color
        Color c1 = g2d.getColor();

        if (markerX >= 0)
            g2d.setColor(ImageSlot.selectedBackground);
        else
            g2d.setColor(Color.GRAY);
        
        g2d.fillRect(x, y + tabHeight, viewer.getWidth(), tabHeight);
        g2d.drawRect(x, y + tabHeight, width - 1, height - tabHeight - 1);
        
        if (markerX >= 0) {
            // Example: markerX 50 with tabHeight 10 gives a triangle whose base runs from x 40 to
            // 60 at y 10, with its apex at (50, 0).
            int xx[] = {x + markerX - tabHeight, x + markerX, x + markerX + tabHeight};
            int yy[] = {y + tabHeight, y, y + tabHeight};
            g2d.fillPolygon(xx, yy, xx.length);
        }
        
        // Reset color
        g2d.setColor(c1);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        Insets insts = insets;
        if (insts == null)
            insts = new Insets(0, 0, 0, 0);

        insts.left = 1;
        insts.top = tabHeight * 2;
        insts.right = 1;
        insts.bottom = 1;
        return insts;
    }
}
