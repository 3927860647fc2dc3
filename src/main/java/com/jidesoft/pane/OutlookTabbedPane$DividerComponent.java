/*
 * Divider strip that paints itself through the pane's tabbedUI. It paints the divider background
 * over its full bounds and then draws the gripper inside the same rectangle.
 */
package com.jidesoft.pane;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.UIResource;

class OutlookTabbedPane$DividerComponent extends JComponent implements UIResource {
    final OutlookTabbedPane pane;

    public OutlookTabbedPane$DividerComponent(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
        // The background has to go first, or painting it would cover the gripper drawn on the next
        // line.
        pane.tabbedUI.paintDividerBackground(OutlookTabbedPane$DividerComponent.this, g, bounds, 1, 0);
        pane.tabbedUI.paintGripper(OutlookTabbedPane$DividerComponent.this, g, bounds, 1, 0);
    }
}
