/*
 * Stand-in for the commercial JIDE FrameContainer (not served): the tabbed pane that holds the
 * dockable frames of one group; a single frame shows without a tab.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

public class FrameContainer extends JideTabbedPane {
    private final DockingManager dockingManager;

    public FrameContainer(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
        setHideOneTab(true);
        setTabPlacement(BOTTOM);
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    /** The dockable frame on the selected tab, or null. */
    public DockableFrame getSelectedFrame() {
        return getSelectedComponent() instanceof DockableFrame ? (DockableFrame) getSelectedComponent() : null;
    }
}
