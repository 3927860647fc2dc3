package com.jidesoft.docking;

class DefaultDockingManager$15 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$15(DefaultDockingManager manager, DockableFrame frame) {
        this.this$0 = manager;
        this.val$frame = frame;
    }

    public void run() {
        // The third argument is fixed to true for every run of this task.
        DefaultDockingManager.access$2000(this.this$0, this.val$frame, true);
    }
}
