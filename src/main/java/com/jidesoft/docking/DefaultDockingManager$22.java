package com.jidesoft.docking;

class DefaultDockingManager$22 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$22(DefaultDockingManager manager, DockableFrame frame) {
        this.this$0 = manager;
        this.val$frame = frame;
    }

    public void run() {
        // Runs the three steps back to back on the same frame, in this fixed order.
        DefaultDockingManager.access$2900(this.this$0, this.val$frame);
        DefaultDockingManager.access$1700(this.this$0, this.val$frame);
        DefaultDockingManager.access$2700(this.this$0, this.val$frame);
    }
}
