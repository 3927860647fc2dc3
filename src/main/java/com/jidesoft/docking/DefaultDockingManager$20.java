package com.jidesoft.docking;

class DefaultDockingManager$20 implements Runnable {
    final DockableFrame frame;
    final int val$side;
    final int val$index;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$20(DefaultDockingManager manager, DockableFrame frame, int side, int index) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.val$side = side;
        this.val$index = index;
    }

    public void run() {
        // Docks directly, with the side and index captured when the task was created.
        this.defaultDockingManager.doDockFrame(this.frame, this.val$side, this.val$index);
    }
}
