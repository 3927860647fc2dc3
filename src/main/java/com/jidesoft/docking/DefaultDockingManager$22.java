package com.jidesoft.docking;

class DefaultDockingManager$22 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$22(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.val$frame = frame;
    }

    public void run() {
        // Runs the three steps back to back on the same frame, in this fixed order.
        this.defaultDockingManager.toFront(this.val$frame);
        this.defaultDockingManager.selectFrameTab(this.val$frame);
        this.defaultDockingManager.activateFrameNow(this.val$frame);
    }
}
