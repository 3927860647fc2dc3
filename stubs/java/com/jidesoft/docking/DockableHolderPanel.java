/*
 * Stand-in for the commercial JIDE DockableHolderPanel (not served): a panel that owns a
 * docking manager, whose main panel fills it.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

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

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
