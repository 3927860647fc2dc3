package com.jidesoft.docking;

class DefaultDockingManager$45 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$45(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        // Runs the deferred reset later, when this task is executed.
        this.this$0.performDeferredReset();
    }
}
