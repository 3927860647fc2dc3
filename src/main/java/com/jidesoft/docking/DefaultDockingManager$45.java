/*
 * Runnable that calls performDeferredReset on the manager, so the postponed reset runs whenever
 * the runnable executes.
 */
package com.jidesoft.docking;

class DefaultDockingManager$45 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$45(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        this.defaultDockingManager.performDeferredReset();
    }
}
