/*
 * Part of the OutlookTabbedPane stand-in (not served): a tabbed pane look that draws no tab
 * strip, because the pane shows its tabs as buttons that it lays out itself.
 */
package com.jidesoft.pane;

import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

class OutlookTabbedPaneUI extends TabbedPaneUI {
    @Override
    public int tabForCoordinate(JTabbedPane pane, int x, int y) {
        return -1;
    }

    @Override
    public Rectangle getTabBounds(JTabbedPane pane, int index) {
        return new Rectangle();
    }

    @Override
    public int getTabRunCount(JTabbedPane pane) {
        return 0;
    }
}
