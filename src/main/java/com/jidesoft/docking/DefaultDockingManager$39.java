/*
 * Runnable that calls performDeferredRefresh on the manager, so the postponed refresh runs
 * whenever the runnable executes.
 */
package com.jidesoft.docking;

class DefaultDockingManager$39 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$39(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        this.defaultDockingManager.performDeferredRefresh();
    }
}
