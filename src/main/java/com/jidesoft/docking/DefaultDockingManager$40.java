/*
 * Handler whose condition accepts only FrameContainer instances; action passes each accepted one
 * to the manager's frameContainerCustomizer, and postAction does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

class DefaultDockingManager$40 implements JideSwingUtilities.Handler {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$40(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public boolean condition(Component comp) {
        return comp instanceof FrameContainer;
    }

    public void action(Component comp) {
        FrameContainer frameContainer = (FrameContainer)comp;
        // The customizer is read from the manager on each call, so a replacement takes effect for
        // later components.
        this.defaultDockingManager.frameContainerCustomizer.customize(frameContainer);
    }

    public void postAction(Component comp) {
    }
}
