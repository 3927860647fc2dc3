/*
 * Window state listener that, on any window state change, immediately stops showing the manager's
 * autohide frame, but only when one is showing at that moment.
 */
package com.jidesoft.docking;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

class DefaultDockingManager$46 implements WindowStateListener {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$46(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void windowStateChanged(WindowEvent e) {
        if (this.defaultDockingManager.getAutohideShowingFrame() != null) {
            this.defaultDockingManager.stopShowingAutohideFrameImmediately();
        }
    }
}
