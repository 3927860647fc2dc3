package com.jidesoft.docking;

class DefaultDockingManager$21 implements Runnable {
    final DefaultDockingManager this$0;

    DefaultDockingManager$21(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void run() {
        if (DefaultDockingManager.controlFlag != 0 || this.this$0.slidingAnimator != null) {
            this.this$0.slidingAnimator.hideImmediately();
        }

    }
}
