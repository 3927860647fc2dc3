/*
 * Runnable that calls restoreMaximizedFrame(true) on the manager, so the restore of a maximized
 * frame can run later.
 */
package com.jidesoft.docking;

class DefaultDockingManager$52 implements Runnable {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$52(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void run() {
        this.defaultDockingManager.restoreMaximizedFrame(true);
    }
}
