package com.jidesoft.docking;

class DefaultDockingManager$8 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$8(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        // Runs the deferred update later, when this task is executed.
        this.this$0.performDeferredUpdate();
    }
}
