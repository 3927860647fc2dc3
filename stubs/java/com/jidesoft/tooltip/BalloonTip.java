/*
 * Stand-in for the commercial JIDE BalloonTip (not served): shows a content component in a
 * balloon-shaped popup whose pointer sits at a spot of an owner component, and hides it again.
 */
package com.jidesoft.tooltip;

import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BalloonTip {
    private final JComponent content;
    private BalloonShape balloonShape = new RoundedRectangularBalloonShape();
    private Popup popup;

    public BalloonTip(JComponent content) {
        this.content = content;
    }

    public JComponent getContent() {
        return content;
    }

    public BalloonShape getBalloonShape() {
        return balloonShape;
    }

    public void setBalloonShape(BalloonShape balloonShape) {
        this.balloonShape = balloonShape;
    }

    public boolean isVisible() {
        return popup != null;
    }

    /** Shows the balloon with its pointer at (x, y) of the owner. */
    public void show(Component owner, int x, int y) {
        hide();
        BalloonPanel panel = new BalloonPanel(balloonShape, content);
        Dimension size = panel.getPreferredSize();
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, owner);
        int position = balloonShape instanceof RoundedRectangularBalloonShape
                ? ((RoundedRectangularBalloonShape) balloonShape).getPosition() : SwingConstants.TOP;
        switch (position) {
            case SwingConstants.BOTTOM: p.y -= size.height; break;
            case SwingConstants.RIGHT: p.x -= size.width; break;
            default: break;
        }
        popup = PopupFactory.getSharedInstance().getPopup(owner, panel, p.x, p.y);
        popup.show();
    }

    public void hide() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }
}

/** Paints the balloon outline around the content. */
class BalloonPanel extends JPanel {
    private final BalloonShape shape;

    BalloonPanel(BalloonShape shape, JComponent content) {
        super(new BorderLayout());
        this.shape = shape;
        setOpaque(false);
        Insets insets = shape.getInsets();
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        add(content, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape outline = shape.createShape(getWidth(), getHeight());
        g2.setColor(new Color(255, 255, 225));
        g2.fill(outline);
        g2.setColor(Color.GRAY);
        g2.draw(outline);
        g2.dispose();
    }
}
