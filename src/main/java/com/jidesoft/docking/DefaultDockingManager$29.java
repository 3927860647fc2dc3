package com.jidesoft.docking;

class DefaultDockingManager$29 implements Runnable {
    final DockableFrame val$frame;
    final int val$side;
    final int val$index;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$29(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.defaultDockingManager = manager;
        this.val$frame = frame;
        this.val$side = side;
        this.val$index = index;
    }

    public void run() {
        // Autohides the frame later at the captured side and index, with no range check here.
        this.defaultDockingManager.doAutohideFrame(this.val$frame, this.val$side, this.val$index);
    }
}
