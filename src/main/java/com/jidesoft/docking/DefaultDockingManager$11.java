package com.jidesoft.docking;

class DefaultDockingManager$11 implements Runnable {
    final DockableFrame val$frame;
    final boolean val$keepState;
    final DefaultDockingManager this$0;

    DefaultDockingManager$11(DefaultDockingManager manager, DockableFrame frame, boolean keepState) {
        this.this$0 = manager;
        this.val$frame = frame;
        this.val$keepState = keepState;
    }

    /**
     * Passes along the keepState flag exactly as it was when the task was created.
     */
    public void run() {
        DefaultDockingManager.access$1600(this.this$0, this.val$frame, this.val$keepState);
    }
}
