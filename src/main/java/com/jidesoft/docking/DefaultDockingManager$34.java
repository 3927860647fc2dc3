/*
 * Handler whose condition accepts only ContainerContainer instances; action resets each accepted
 * one to its preferred sizes, and postAction does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

class DefaultDockingManager$34 implements JideSwingUtilities.Handler {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$34(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public boolean condition(Component comp) {
        return comp instanceof ContainerContainer;
    }

    public void action(Component comp) {
        // The cast assumes condition returned true for this component.
        ContainerContainer containerContainer = (ContainerContainer)comp;
        containerContainer.resetToPreferredSizes();
    }

    public void postAction(Component comp) {
    }
}
