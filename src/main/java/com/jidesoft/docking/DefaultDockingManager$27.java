package com.jidesoft.docking;

class DefaultDockingManager$27 implements Runnable {
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$27(DefaultDockingManager manager, DockableFrame frame) {
        this.this$0 = manager;
        this.val$frame = frame;
    }

    public void run() {
        // Deferred call with the frame captured when this task was created.
        DefaultDockingManager.access$3400(this.this$0, this.val$frame);
    }
}
