/*
 * Passes the captured showWorkspace flag to internalSetShowWorkspace on the manager, so the
 * workspace visibility change can happen later.
 */
package com.jidesoft.docking;

class DefaultDockingManager$30 implements Runnable {
    final boolean showWorkspace;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$30(DefaultDockingManager manager, boolean showWorkspace) {
        this.defaultDockingManager = manager;
        this.showWorkspace = showWorkspace;
    }

    public void run() {
        this.defaultDockingManager.internalSetShowWorkspace(this.showWorkspace);
    }
}
