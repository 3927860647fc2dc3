/*
 * Runnable that docks the captured frame on the stored side at the stored index by calling
 * doDockFrame on the manager, so the docking can run later.
 */
package com.jidesoft.docking;

class DefaultDockingManager$20 implements Runnable {
    final DockableFrame frame;
    final int side;
    final int index;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$20(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.side = side;
        this.index = index;
    }

    public void run() {
        this.defaultDockingManager.doDockFrame(this.frame, this.side, this.index);
    }
}
