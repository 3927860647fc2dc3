package com.jidesoft.docking;

class DefaultDockingManager$52 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$52(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        // Restores the maximized frame later, always passing true.
        this.this$0.restoreMaximizedFrame(true);
    }
}
