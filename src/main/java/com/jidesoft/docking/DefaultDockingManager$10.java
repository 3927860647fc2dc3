/*
 * Defers showing a frame: when run, it calls showFrameNow on the manager for the frame captured at
 * construction.
 */
package com.jidesoft.docking;

class DefaultDockingManager$10 implements Runnable {
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$10(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.frame = frame;
    }

    public void run() {
        this.defaultDockingManager.showFrameNow(this.frame);
    }
}
