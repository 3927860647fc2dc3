/*
 * Autohides the captured frame on the stored side at the stored index through doAutohideFrame,
 * with all three values fixed at construction for a later run.
 */
package com.jidesoft.docking;

class DefaultDockingManager$29 implements Runnable {
    final DockableFrame frame;
    final int side;
    final int index;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$29(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.side = side;
        this.index = index;
    }

    public void run() {
        this.defaultDockingManager.doAutohideFrame(this.frame, this.side, this.index);
    }
}
