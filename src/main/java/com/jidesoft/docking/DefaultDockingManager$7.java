/*
 * Tracks whether the permanent focus is inside the manager and, when it enters, activates the
 * manager and moves it to the front of recentManagers.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Activates the docking manager when the permanent focus moves into its main panel or one of its floating
 * containers.
 */
class DefaultDockingManager$7 implements PropertyChangeListener {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$7(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only permanentFocusOwner changes are handled; any other property returns at once.
        if (!evt.getPropertyName().equals("permanentFocusOwner")) {
            return;
        }

        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (focusOwner == null) {
            return;
        }

        focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (focusOwner instanceof JRootPane) {
            return;
        }

        Object newValue = evt.getNewValue();
        if (!(newValue instanceof Component)) {
            return;
        }

        Component component = (Component)newValue;
        if (component == null) {
            return;
        }

        boolean changed = false;
        // The main panel is searched first, and a floating container only when no main panel holds
        // the component.
        Component container = DockingUtils.findAncestor(this.defaultDockingManager, DefaultDockingManager$MainPanel.class, component);
        if (container == null) {
            container = DockingUtils.findAncestor(this.defaultDockingManager, FloatingContainer.class, component);
        }

        if (container != null) {
            // Focus inside also counts as a change when the manager's group does not have it
            // selected, even if focusWithin was already true.
            if (!this.defaultDockingManager.focusWithin
                    || (this.defaultDockingManager.getGroup() != null && !this.defaultDockingManager.getGroup().isSelected(this.defaultDockingManager))) {
                this.defaultDockingManager.focusWithin = true;
                changed = true;
            }
        } else if (SwingUtilities.getWindowAncestor(component) == SwingUtilities.getWindowAncestor(this.defaultDockingManager.getMainContainer())) {
            // Reached for focus outside the manager but in the same window as its main container,
            // which clears the flag; focus in another window leaves it unchanged.
            if (this.defaultDockingManager.focusWithin) {
                this.defaultDockingManager.focusWithin = false;
                changed = true;
            }
        }

        if (!changed || !this.defaultDockingManager.focusWithin) {
            return;
        }

        // internalActivation is set only for the setActive call and then restored to its earlier
        // value, so an enclosing activation keeps its setting.
        boolean previousInternalActivation = DefaultDockingManager.internalActivation;
        DefaultDockingManager.internalActivation = true;
        this.defaultDockingManager.setActive(true);
        DefaultDockingManager.internalActivation = previousInternalActivation;
        // Removing before inserting at index 0 keeps the manager listed once, at the front.
        DefaultDockingManager.recentManagers.remove(this.defaultDockingManager);
        DefaultDockingManager.recentManagers.add(0, this.defaultDockingManager);
    }
}
