package com.jidesoft.docking;

class DefaultDockingManager$20 implements Runnable {
    final DockableFrame val$frame;
    final int val$side;
    final int val$index;
    final DefaultDockingManager this$0;

    DefaultDockingManager$20(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.this$0 = manager;
        this.val$frame = frame;
        this.val$side = side;
        this.val$index = index;
    }

    public void run() {
        // Docks directly, with the side and index captured when the task was created.
        this.this$0.doDockFrame(this.val$frame, this.val$side, this.val$index);
    }
}
