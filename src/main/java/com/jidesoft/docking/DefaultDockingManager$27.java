/*
 * Runnable that calls showAutohideFrameNow on the manager for the captured frame, letting an
 * autohide frame be shown later.
 */
package com.jidesoft.docking;

class DefaultDockingManager$27 implements Runnable {
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$27(DefaultDockingManager manager, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.frame = frame;
    }

    public void run() {
        this.defaultDockingManager.showAutohideFrameNow(this.frame);
    }
}
