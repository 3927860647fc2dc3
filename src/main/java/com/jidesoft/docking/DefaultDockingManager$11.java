/*
 * Defers hiding a frame: when run, it calls hideFrameNow on the manager with the captured frame
 * and the keepState flag fixed at construction.
 */
package com.jidesoft.docking;

class DefaultDockingManager$11 implements Runnable {
    final DockableFrame frame;
    final boolean keepState;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$11(DefaultDockingManager manager, DockableFrame frame, boolean keepState) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.keepState = keepState;
    }

    public void run() {
        this.defaultDockingManager.hideFrameNow(this.frame, this.keepState);
    }
}
