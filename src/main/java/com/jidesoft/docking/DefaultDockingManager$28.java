package com.jidesoft.docking;

class DefaultDockingManager$28 implements Runnable {
    final DockableFrame val$frame;
    final boolean val$single;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$28(DefaultDockingManager manager, DockableFrame frame, boolean single) {
        this.defaultDockingManager = manager;
        this.val$frame = frame;
        this.val$single = single;
    }

    public void run() {
        // Arranges the captured frame later; single is passed through exactly as captured.
        this.defaultDockingManager.arrangeFrame(this.val$frame, this.val$single);
    }
}
