/*
 * Removes the captured dockable frame through removeFrameNow on the manager when run, always
 * passing true as the second argument.
 */
package com.jidesoft.docking;

class DefaultDockingManager$15 implements Runnable {
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$15(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.frame = frame;
    }

    public void run() {
        this.defaultDockingManager.removeFrameNow(this.frame, true);
    }
}
