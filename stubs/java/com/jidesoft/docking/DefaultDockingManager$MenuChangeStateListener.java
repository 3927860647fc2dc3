/*
 * Part of the JIDE docking stand-in (not served): refreshes the frames' title bar buttons when a
 * menu is selected, so that their enabled state is current; the managers are visited outer
 * first (the in-tree comparator DefaultDockingManager$MenuChangeStateListener$0).
 */
package com.jidesoft.docking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class DefaultDockingManager$MenuChangeStateListener implements MenuListener {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$MenuChangeStateListener(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void menuSelected(MenuEvent e) {
        List<DockingManager> managers;
        synchronized (DefaultDockingManager.dockingManagers) {
            managers = new ArrayList<DockingManager>(DefaultDockingManager.dockingManagers);
        }
        Collections.sort(managers, new DefaultDockingManager$MenuChangeStateListener$0(this));
        for (DockingManager manager : managers) {
            for (String key : manager.getAllFrames()) {
                manager.getFrame(key).refreshTitlePane();
            }
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
