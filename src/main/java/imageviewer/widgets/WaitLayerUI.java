/*
 * JLayer decoration that, while running, swallows the mouse, motion, wheel and key events meant
 * for the wrapped component and paints a dimming overlay with a spinning 12-spoke wheel on top.
 * start creates a Swing timer that ticks about 24 times a second. Each tick turns the wheel, fades
 * the overlay in or out and fires a tick property change, which applyPropertyChange answers by
 * repainting the layer. stop only asks for a fade-out, and events stay blocked until the fade-out
 * ends.
 */
package imageviewer.widgets;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

public class WaitLayerUI extends LayerUI implements ActionListener {

    /**
     * True from start until the fade-out ends; it gates both the event blocking and the overlay.
     */
    private boolean running;
    /**
     * Set by stop, after which each tick lowers fadeLevel instead of raising it.
     */
    private boolean stopping;
    private Timer timer;
    /**
     * Spinner rotation in degrees, from 0 to 357 in steps of 3.
     */
    private int angle;
    /**
     * Fade step from 0 to maxFade; 15 steps of about 41 ms take roughly 0.6 s.
     */
    private int fadeLevel;
    private int maxFade = 15;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        JLayer LayerJLayer = (JLayer) c;
        // Without this mask, the layer would not hand these events to the process methods below.
        LayerJLayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK |
                AWTEvent.MOUSE_WHEEL_EVENT_MASK |
                AWTEvent.KEY_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        JLayer LayerJLayer = (JLayer) c;
        // Stops routing events to this UI once it is removed.
        LayerJLayer.setLayerEventMask(0);
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer LayerJLayer) {
        if (running) {
            // A consumed event does not reach the wrapped component.
            e.consume();
        } else {
            super.processMouseEvent(e, LayerJLayer);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer LayerJLayer) {
        if (running) {
            e.consume();
        } else {
            super.processMouseMotionEvent(e, LayerJLayer);
        }
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e, JLayer LayerJLayer) {
        if (running) {
            e.consume();
        } else {
            super.processMouseWheelEvent(e, LayerJLayer);
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e, JLayer LayerJLayer) {
        if (running) {
            e.consume();
        } else {
            super.processKeyEvent(e, LayerJLayer);
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Works on a copy of the Graphics so the rotations and composites below do not leak to the
        // caller; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        int w = c.getWidth();
        int h = c.getHeight();
        super.paint(g, c);
        if (!running) {
            return;
        }
        // Overlay alpha is half the fade ratio, so at full fade (15/15) the area is filled at 50%
        // opacity over the component.
        float fade = (float) fadeLevel / (float) maxFade;
        Composite urlComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, .5f * fade));
        g2.fillRect(0, 0, w, h);
        g2.setComposite(urlComposite);
        // The inner radius and spoke length are a fifth of the shorter side. For a 300 px side,
        // spokes run from 60 to 120 px out and are drawn 15 px thick with round caps.
        int s = Math.min(w, h) / 5;
        int cx = w / 2;
        int cy = h / 2;
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(
                s / 4,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setPaint(Color.white);
        g2.rotate(Math.PI * angle / 180, cx, cy);
        // Twelve spokes 30 degrees apart make a full turn. Each spoke is drawn before the next
        // alpha is set, so the first spoke uses the restored composite and the later ones fade
        // from fade down to fade/11, going counterclockwise.
        for (int i = 0; i < 12; i++) {
            float scale = (11.0f - i) / 11.0f;
            g2.drawLine(cx + s, cy, cx + s * 2, cy);
            g2.rotate(-Math.PI / 6, cx, cy);
            g2.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, scale * fade));
        }
        g2.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (running) {
            // JLayer passes this change to applyPropertyChange, which repaints the layer on each
            // tick.
            firePropertyChange("tick", 0, 1);
            // At 3 degrees per tick, one turn takes 120 ticks, about 5 s.
            angle += 3;
            if (angle >= 360) {
                angle = 0;
            }
            if (stopping) {
                fadeLevel--;
                // At zero the timer stops and running clears, which ends both the event blocking
                // and the overlay.
                if (fadeLevel <= 0) {
                    timer.stop();
                    fadeLevel = 0;
                    running = false;
                }
            } else if (fadeLevel < maxFade) {
                fadeLevel++;
            }
        }
    }

    public void start() {
        // Ignored while running, including during a fade-out, which then runs to completion.
        if (running) {
            return;
        }
        running = true;
        stopping = false;
        fadeLevel = 0;
        int fps = 24;
        // 1000 / 24 truncates to 41 ms between ticks.
        int tick = 1000 / fps;
        // Each start makes a new timer; the previous one was stopped when its fade-out ended.
        timer = new Timer(tick, this);
        timer.start();
    }

    public void stop() {
        stopping = true;
    }

    @Override
    public void applyPropertyChange(PropertyChangeEvent pce, JLayer LayerJLayer) {
        // Only the tick property triggers a repaint.
        if ("tick".equals(pce.getPropertyName())) {
            LayerJLayer.repaint();
        }
    }
}
