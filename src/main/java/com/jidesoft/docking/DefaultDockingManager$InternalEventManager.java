/*
 * Lets autohide and floating containers call back into the manager: it builds the mouse listener
 * for an autohide button through the static createAutoHideButtonHandler, passing this manager and
 * the side, and forwards floating window activation and deactivation to the manager's internal
 * handlers.
 */
package com.jidesoft.docking;

import java.awt.event.WindowEvent;

import javax.swing.event.MouseInputListener;

public class DefaultDockingManager$InternalEventManager implements AutoHideContainer$MouseInputCreator, FloatingContainer$FloatingContainerManager {
    final DefaultDockingManager defaultDockingManager;

    protected DefaultDockingManager$InternalEventManager(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public MouseInputListener createAutoHideMouseInputListener(DockableFrame dockableFrame, int side) {
        return DefaultDockingManager.createAutoHideButtonHandler(this.defaultDockingManager, dockableFrame, side);
    }

    public void floatingFrameDeactivated(WindowEvent windowEvent) {
        this.defaultDockingManager.internalFloatingFrameDeactivated(windowEvent);
    }

    public void floatingFrameActivated(WindowEvent windowEvent) {
        this.defaultDockingManager.internalFloatingFrameActivated(windowEvent);
    }
}
