package com.jidesoft.docking;

import java.awt.event.WindowEvent;

import javax.swing.event.MouseInputListener;

/**
 * Adapter that hands autohide mouse listener creation and floating frame activation events to the
 * manager.
 */
public class DefaultDockingManager$InternalEventManager implements AutoHideContainer$MouseInputCreator, FloatingContainer$FloatingContainerManager {
    final DefaultDockingManager this$0;

    protected DefaultDockingManager$InternalEventManager(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public MouseInputListener createAutoHideMouseInputListener(DockableFrame dockableFrame, int side) {
        return DefaultDockingManager.access$5700(this.this$0, dockableFrame, side);
    }

    /**
     * Both window events go to the internal methods unchanged.
     */
    public void floatingFrameDeactivated(WindowEvent windowEvent) {
        this.this$0.internalFloatingFrameDeactivated(windowEvent);
    }

    public void floatingFrameActivated(WindowEvent windowEvent) {
        this.this$0.internalFloatingFrameActivated(windowEvent);
    }
}
