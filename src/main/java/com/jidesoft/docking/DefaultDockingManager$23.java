/*
 * Runnable that calls performDeferredLayout on the manager, so the postponed layout work runs
 * whenever the runnable executes.
 */
package com.jidesoft.docking;

class DefaultDockingManager$23 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$23(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        this.defaultDockingManager.performDeferredLayout();
    }
}
