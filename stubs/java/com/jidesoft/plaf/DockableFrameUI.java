/*
 * Stand-in for the commercial JIDE DockableFrameUI (not served; jide-oss lacks it): the look of a
 * dockable frame, reduced to the title pane that the in-tree docking code repaints.
 */
package com.jidesoft.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

public class DockableFrameUI extends BasicPanelUI {
    private final JComponent titlePane;

    public DockableFrameUI(JComponent titlePane) {
        this.titlePane = titlePane;
    }

    public JComponent getTitlePane() {
        return titlePane;
    }
}
