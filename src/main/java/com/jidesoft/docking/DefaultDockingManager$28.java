package com.jidesoft.docking;

class DefaultDockingManager$28 implements Runnable {
    final DockableFrame val$frame;
    final boolean val$single;
    final DefaultDockingManager this$0;

    DefaultDockingManager$28(DefaultDockingManager manager, DockableFrame frame, boolean single) {
        this.this$0 = manager;
        this.val$frame = frame;
        this.val$single = single;
    }

    public void run() {
        // Arranges the captured frame later; single is passed through exactly as captured.
        this.this$0.arrangeFrame(this.val$frame, this.val$single);
    }
}
