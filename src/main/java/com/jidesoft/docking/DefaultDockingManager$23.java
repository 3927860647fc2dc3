package com.jidesoft.docking;

class DefaultDockingManager$23 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$23(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        // Runs the deferred layout later, when this task is executed.
        this.this$0.performDeferredLayout();
    }
}
