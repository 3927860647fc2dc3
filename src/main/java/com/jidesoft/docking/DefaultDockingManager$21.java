/*
 * Makes the manager's sliding animator hide immediately; slidingAnimator is read when run, so it
 * acts on whichever animator is set at that moment.
 */
package com.jidesoft.docking;

class DefaultDockingManager$21 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$21(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        if (DefaultDockingManager.controlFlag != 0 || this.defaultDockingManager.slidingAnimator != null) {
            this.defaultDockingManager.slidingAnimator.hideImmediately();
        }

    }
}
