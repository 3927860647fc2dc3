package com.jidesoft.docking;

class DefaultDockingManager$39 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$39(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        // Runs the deferred refresh later, when this task is executed.
        this.this$0.performDeferredRefresh();
    }
}
