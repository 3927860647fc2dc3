package com.jidesoft.docking;

class DefaultDockingManager$51 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$51(DefaultDockingManager manager, DockableFrame frame) {
        this.this$0 = manager;
        this.val$frame = frame;
    }

    public void run() {
        // Refreshes the captured frame later, always passing true as the second argument.
        this.this$0.refreshFrame(this.val$frame, true);
    }
}
