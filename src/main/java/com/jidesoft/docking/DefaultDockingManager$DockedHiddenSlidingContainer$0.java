/*
 * Focus traversal policy that pins focus to one container: next, previous, first, last and default
 * all return the DockedHiddenSlidingContainer it was built with, ignoring the cycle root and
 * current component.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

class DefaultDockingManager$DockedHiddenSlidingContainer$0 extends FocusTraversalPolicy {
    final DefaultDockingManager$DockedHiddenSlidingContainer dockedHiddenSlidingContainer;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$DockedHiddenSlidingContainer$0(DefaultDockingManager$DockedHiddenSlidingContainer container, DefaultDockingManager manager) {
        this.dockedHiddenSlidingContainer = container;
        this.defaultDockingManager = manager;
    }

    /**
     * Since forward and backward traversal both answer with the container itself, tabbing inside
     * its focus cycle stays on it and never reaches a child component.
     */
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
        return this.dockedHiddenSlidingContainer;
    }

    public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
        return this.dockedHiddenSlidingContainer;
    }

    public Component getFirstComponent(Container focusCycleRoot) {
        return this.dockedHiddenSlidingContainer;
    }

    public Component getLastComponent(Container focusCycleRoot) {
        return this.dockedHiddenSlidingContainer;
    }

    public Component getDefaultComponent(Container focusCycleRoot) {
        return this.dockedHiddenSlidingContainer;
    }
}
