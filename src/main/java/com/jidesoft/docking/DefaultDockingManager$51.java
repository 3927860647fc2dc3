/*
 * Runnable that calls refreshFrame on the manager for the captured frame, always with true as the
 * second argument, when it runs.
 */
package com.jidesoft.docking;

class DefaultDockingManager$51 implements Runnable {
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$51(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.frame = frame;
    }

    public void run() {
        this.defaultDockingManager.refreshFrame(this.frame, true);
    }
}
