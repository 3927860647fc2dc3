/*
 * Runnable that calls performDeferredUpdate on the manager, so the postponed update runs whenever
 * the runnable executes.
 */
package com.jidesoft.docking;

class DefaultDockingManager$8 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$8(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        this.defaultDockingManager.performDeferredUpdate();
    }
}
