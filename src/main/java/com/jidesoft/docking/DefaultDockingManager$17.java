package com.jidesoft.docking;

class DefaultDockingManager$17 implements Runnable {
    final DockableFrame val$frame;
    final int val$side;
    final int val$index;
    final DefaultDockingManager this$0;

    DefaultDockingManager$17(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.this$0 = manager;
        this.val$frame = frame;
        this.val$side = side;
        this.val$index = index;
    }

    /**
     * Side and index are captured at construction and passed through unchanged; no range check
     * happens here.
     */
    public void run() {
        DefaultDockingManager.access$2200(this.this$0, this.val$frame, this.val$side, this.val$index);
    }
}
