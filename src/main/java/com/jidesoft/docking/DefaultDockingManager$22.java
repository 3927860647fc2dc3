/*
 * Runnable that, when run, brings the captured frame to front, selects its tab and then activates
 * it, making the three manager calls in that order.
 */
package com.jidesoft.docking;

class DefaultDockingManager$22 implements Runnable {
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$22(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.frame = frame;
    }

    public void run() {
        this.defaultDockingManager.toFront(this.frame);
        this.defaultDockingManager.selectFrameTab(this.frame);
        this.defaultDockingManager.activateFrameNow(this.frame);
    }
}
