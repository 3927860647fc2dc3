/*
 * Stand-in for the commercial JIDE rounded balloon shape (not served): a rounded rectangle with
 * a small pointer on the side given by the position (SwingConstants.TOP, BOTTOM, LEFT, RIGHT),
 * pointing at the spot the balloon is shown for.
 */
package com.jidesoft.tooltip.shapes;

import com.jidesoft.tooltip.BalloonShape;

import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingConstants;

public class RoundedRectangularBalloonShape implements BalloonShape {
    private static final int POINTER = 10;
    private static final int ARC = 12;

    private int position = SwingConstants.TOP;

    public int getPosition() {
        return position;
    }

    /** The side of the balloon that points at its spot. */
    public void setPosition(int position) {
        this.position = position;
    }

    public Insets getInsets() {
        Insets insets = new Insets(6, 8, 6, 8);
        switch (position) {
            case SwingConstants.BOTTOM: insets.bottom += POINTER; break;
            case SwingConstants.LEFT: insets.left += POINTER; break;
            case SwingConstants.RIGHT: insets.right += POINTER; break;
            default: insets.top += POINTER; break;
        }
        return insets;
    }

    public Shape createShape(int width, int height) {
        int x = position == SwingConstants.LEFT ? POINTER : 0;
        int y = position == SwingConstants.TOP ? POINTER : 0;
        boolean vertical = position == SwingConstants.TOP || position == SwingConstants.BOTTOM;
        int w = vertical ? width : width - POINTER;
        int h = vertical ? height - POINTER : height;
        Area area = new Area(new RoundRectangle2D.Double(x, y, w - 1, h - 1, ARC, ARC));
        GeneralPath pointer = new GeneralPath();
        switch (position) {
            case SwingConstants.BOTTOM:
                pointer.moveTo(POINTER, h - 1);
                pointer.lineTo(0, height - 1);
                pointer.lineTo(2 * POINTER, h - 1);
                break;
            case SwingConstants.LEFT:
                pointer.moveTo(POINTER, POINTER);
                pointer.lineTo(0, 0);
                pointer.lineTo(POINTER, 2 * POINTER);
                break;
            case SwingConstants.RIGHT:
                pointer.moveTo(w - 1, POINTER);
                pointer.lineTo(width - 1, 0);
                pointer.lineTo(w - 1, 2 * POINTER);
                break;
            default:
                pointer.moveTo(POINTER, POINTER);
                pointer.lineTo(0, 0);
                pointer.lineTo(2 * POINTER, POINTER);
                break;
        }
        pointer.closePath();
        area.add(new Area(pointer));
        return area;
    }
}
