package com.jidesoft.pane;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * ActionListener attached to the popup anchor button. When it is clicked it
 * creates the popup menu and shows it at the right edge of the button,
 * opening downwards or upwards depending upon the tab placement.
 */
class OutlookTabbedPane$PopupMenuListener2 implements ActionListener {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$PopupMenuListener2(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent evt) {
        JPopupMenu menu = pane.createPopupMenu();
        if (OutlookTabbedPane.iteration == 0) {
            if (menu == null) return;
        }
        if (menu.getComponentCount() > 0) {
            Point pt;
            // Example: anchor 20 high, menu 100 high. TOP gives y = 10, opening downward from
            // mid-height. Otherwise y = 10 - 100 = -90, so the menu ends at mid-height and opens
            // upward.
            pt = new Point(pane.popupAnchor.getWidth(), (pane.popupAnchor.getHeight() / 2) - (pane.getTabPlacement() == JTabbedPane.TOP ? 0 : menu.getPreferredSize().height));
            menu.show(pane.popupAnchor, pt.x, pt.y);
        }
    }
}
