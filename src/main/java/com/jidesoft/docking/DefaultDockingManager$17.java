/*
 * Runnable that, when run, docks the captured frame through dockFrameChecked using the side and
 * index fixed at construction, so the docking can be queued for later.
 */
package com.jidesoft.docking;

class DefaultDockingManager$17 implements Runnable {
    final DockableFrame frame;
    final int side;
    final int index;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$17(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.side = side;
        this.index = index;
    }

    public void run() {
        this.defaultDockingManager.dockFrameChecked(this.frame, this.side, this.index);
    }
}
