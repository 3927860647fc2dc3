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
        DefaultDockingManager.access$2900(this.defaultDockingManager, this.val$frame);
        DefaultDockingManager.access$1700(this.defaultDockingManager, this.val$frame);
        DefaultDockingManager.access$2700(this.defaultDockingManager, this.val$frame);
    }
}
