/*
 * Runnable that, when run, calls arrangeFrame on the manager with the captured frame and single
 * flag, both fixed when the runnable is created.
 */
package com.jidesoft.docking;

class DefaultDockingManager$28 implements Runnable {
    final DockableFrame frame;
    final boolean single;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$28(DefaultDockingManager manager, DockableFrame frame, boolean single) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.single = single;
    }

    public void run() {
        this.defaultDockingManager.arrangeFrame(this.frame, this.single);
    }
}
