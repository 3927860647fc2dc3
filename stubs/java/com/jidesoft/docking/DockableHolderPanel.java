/*
 * Stand-in for the commercial JIDE DockableHolderPanel (not served): a panel that owns a
 * docking manager, whose main panel fills it.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class DockableHolderPanel extends JPanel implements DockableHolder {
    private final DefaultDockingManager dockingManager;

    public DockableHolderPanel() {
        super(new BorderLayout());
        dockingManager = createDockingManager();
    }

    protected DefaultDockingManager createDockingManager() {
        return new DefaultDockingManager(this, this);
    }

    /** The manager's main panel keeps filling the holder whatever layout a form builder sets. */
    @Override
    public void setLayout(LayoutManager layout) {
        if (dockingManager == null)
            super.setLayout(layout);
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
