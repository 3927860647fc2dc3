package com.jidesoft.docking;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows or hides the floating frames when the main window is activated or deactivated.
 */
class DefaultDockingManager$5 extends WindowAdapter {
    final DefaultDockingManager this$0;

    DefaultDockingManager$5(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void windowActivated(WindowEvent event) {
        // Activation coming back from a floating container is ignored, so moving between floating
        // frames does not rerun this.
        if (event.getOppositeWindow() instanceof FloatingContainer) {
            return;
        }

        this.this$0.windowActivationInProgress = true;
        if (DefaultDockingManager.isExclusive()) {
            // The shared list is copied under its lock before other managers are told to hide
            // their floating frames.
            synchronized(DefaultDockingManager.dockingManagers) {
                DockingManager[] managers = (DockingManager[])DefaultDockingManager.dockingManagers.toArray(new DockingManager[DefaultDockingManager.dockingManagers.size()]);
                for (DockingManager manager : managers) {
                    if (manager instanceof DefaultDockingManager && manager != this.this$0
                            && this.this$0.isHideFloatingFramesWhenDeactivate()) {
                        DefaultDockingManager.access$600((DefaultDockingManager)manager, false);
                    }
                }
            }
        }

        if (this.this$0.isHideFloatingFramesWhenDeactivate()) {
            DefaultDockingManager.access$600(this.this$0, true);
        }

        this.this$0.windowActivationInProgress = false;
    }

    public void windowDeactivated(WindowEvent event) {
        boolean hide = false;
        Window window = event.getOppositeWindow();
        this.this$0.windowActivationInProgress = true;
        // A null opposite window means focus left the application; a running drag is cancelled.
        if (window == null) {
            if (this.this$0.isDragging()) {
                this.this$0.cancelDragging();
            }

            hide = this.this$0.isHideFloatingFramesOnSwitchOutOfApplication();
        } else if (!this.this$0.isOwnedWindow(window) && !this.this$0.isOwnedFloatingFrame(window)
                && !this.this$0.isModalDialog(window)) {
            if (this.this$0.isDragging()) {
                this.this$0.cancelDragging();
            }

            hide = true;
        }

        if (hide && this.this$0.isHideFloatingFramesWhenDeactivate()) {
            DefaultDockingManager.access$600(this.this$0, false);
        }

        this.this$0.windowActivationInProgress = false;
    }
}
