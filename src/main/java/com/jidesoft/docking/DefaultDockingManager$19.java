/*
 * Handler whose condition accepts only DockableFrame instances and whose action stores each
 * frame's current on-screen bounds as its undocked bounds; postAction does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.awt.Rectangle;

class DefaultDockingManager$19 implements JideSwingUtilities.Handler {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$19(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public boolean condition(Component comp) {
        return comp instanceof DockableFrame;
    }

    public void action(Component comp) {
        DockableFrame dockableFrame = (DockableFrame)comp;
        Rectangle bounds = dockableFrame.getBounds();

        // With controlFlag 0, a frame that is not showing is skipped, since getLocationOnScreen
        // needs a showing component.
        if (DefaultDockingManager.controlFlag == 0 && !dockableFrame.isShowing()) {
            return;
        }

        try {
            bounds.setLocation(dockableFrame.getLocationOnScreen());
            // The adjusting flag is raised only around setUndockedBounds, and the finally block
            // clears it even when a call throws.
            dockableFrame.setAdjustingBounds(true);
            dockableFrame.setUndockedBounds(bounds);
        } catch (Exception e) {
            // the location on screen may not be available
        } finally {
            dockableFrame.setAdjustingBounds(false);
        }

    }

    public void postAction(Component comp) {
    }
}
