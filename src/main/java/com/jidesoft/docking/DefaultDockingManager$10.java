package com.jidesoft.docking;

class DefaultDockingManager$10 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$10(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.val$frame = frame;
    }

    /**
     * Runs later with the frame captured at construction, not the current one.
     */
    public void run() {
        this.defaultDockingManager.showFrameNow(this.val$frame);
    }
}
