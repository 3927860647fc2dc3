/*
 * Stand-in for the commercial JIDE DockingManagerGroup (not served): docking managers that
 * share one active (selected) manager.
 */
package com.jidesoft.docking;

import java.util.ArrayList;
import java.util.List;

public class DockingManagerGroup {
    private final List<DockingManager> managers = new ArrayList<DockingManager>();
    private DockingManager selected;

    public void add(DefaultDockingManager manager) {
        if (!managers.contains(manager)) {
            managers.add(manager);
            manager.setGroup(this);
        }
    }

    public void remove(DefaultDockingManager manager) {
        managers.remove(manager);
        manager.setGroup(null);
        if (selected == manager) {
            selected = null;
        }
    }

    public boolean isSelected(DockingManager manager) {
        return selected == manager;
    }

    public void setSelected(DockingManager manager) {
        this.selected = manager;
    }
}
