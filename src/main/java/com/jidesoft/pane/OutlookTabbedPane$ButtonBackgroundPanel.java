/*
 * Panel that does no painting of its own and hands all of it to the pane's tabbedUI, which fills
 * the panel's whole bounds with the button background.
 */
package com.jidesoft.pane;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

class OutlookTabbedPane$ButtonBackgroundPanel extends JPanel implements UIResource {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$ButtonBackgroundPanel(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    protected void paintComponent(Graphics g) {
        pane.tabbedUI.paintButtonBackground(OutlookTabbedPane$ButtonBackgroundPanel.this, g, new Rectangle(0, 0, getWidth(), getHeight()), 0, 0, false);
    }
}
