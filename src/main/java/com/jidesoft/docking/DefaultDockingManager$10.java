package com.jidesoft.docking;

class DefaultDockingManager$10 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$10(DefaultDockingManager manager, DockableFrame frame) {
        this.this$0 = manager;
        this.val$frame = frame;
    }

    /**
     * Runs later with the frame captured at construction, not the current one.
     */
    public void run() {
        DefaultDockingManager.access$1500(this.this$0, this.val$frame);
    }
}
