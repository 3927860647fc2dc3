/*
 * Comparator that sorts dockable frames by ascending init index: indices 3 and 1 give 1, so the
 * frame with 1 comes first, and equal indices give 0.
 */
package com.jidesoft.docking;

import java.util.Comparator;

class DefaultDockingManager$9 implements Comparator<DockableFrame> {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$9(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public int compare(DockableFrame o1, DockableFrame o2) {
        if (DefaultDockingManager.controlFlag == 0 && o1.getInitIndex() > o2.getInitIndex()) {
            return 1;
        } else {
            return o1.getInitIndex() < o2.getInitIndex()?-1:0;
        }
    }
}
