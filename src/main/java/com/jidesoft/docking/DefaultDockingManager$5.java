/*
 * Wraps each activation and deactivation it handles in the manager's windowActivationInProgress
 * flag, true while it acts and false after; floating frames change visibility only when
 * isHideFloatingFramesWhenDeactivate is on.
 */
package com.jidesoft.docking;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows or hides the floating frames when the main window is activated or deactivated.
 */
class DefaultDockingManager$5 extends WindowAdapter {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$5(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void windowActivated(WindowEvent event) {
        // Activation from a floating container returns at once, leaving the frames and the
        // in-progress flag untouched.
        if (event.getOppositeWindow() instanceof FloatingContainer) {
            return;
        }

        this.defaultDockingManager.windowActivationInProgress = true;
        // In exclusive mode the shared manager list is locked and copied to an array, and every
        // other DefaultDockingManager has its floating frames hidden when this manager hides
        // frames on deactivation.
        if (DefaultDockingManager.isExclusive()) {
            synchronized(DefaultDockingManager.dockingManagers) {
                DockingManager[] managers = (DockingManager[])DefaultDockingManager.dockingManagers.toArray(new DockingManager[DefaultDockingManager.dockingManagers.size()]);
                for (DockingManager manager : managers) {
                    if (manager instanceof DefaultDockingManager && manager != this.defaultDockingManager
                            && this.defaultDockingManager.isHideFloatingFramesWhenDeactivate()) {
                        ((DefaultDockingManager)manager).setFloatingFramesVisible(false);
                    }
                }
            }
        }

        if (this.defaultDockingManager.isHideFloatingFramesWhenDeactivate()) {
            this.defaultDockingManager.setFloatingFramesVisible(true);
        }

        this.defaultDockingManager.windowActivationInProgress = false;
    }

    public void windowDeactivated(WindowEvent event) {
        boolean hide = false;
        Window window = event.getOppositeWindow();
        this.defaultDockingManager.windowActivationInProgress = true;
        // AWT reports a null opposite window when focus goes outside this application; then any
        // drag is cancelled and hiding follows isHideFloatingFramesOnSwitchOutOfApplication.
        if (window == null) {
            if (this.defaultDockingManager.isDragging()) {
                this.defaultDockingManager.cancelDragging();
            }

            hide = this.defaultDockingManager.isHideFloatingFramesOnSwitchOutOfApplication();
        } else if (!this.defaultDockingManager.isOwnedWindow(window) && !this.defaultDockingManager.isOwnedFloatingFrame(window)
                && !this.defaultDockingManager.isModalDialog(window)) {
            // Otherwise hiding is forced only for a window that is not owned, not an owned
            // floating frame and not a modal dialog; a drag is cancelled then too.
            if (this.defaultDockingManager.isDragging()) {
                this.defaultDockingManager.cancelDragging();
            }

            hide = true;
        }

        if (hide && this.defaultDockingManager.isHideFloatingFramesWhenDeactivate()) {
            this.defaultDockingManager.setFloatingFramesVisible(false);
        }

        this.defaultDockingManager.windowActivationInProgress = false;
    }
}
