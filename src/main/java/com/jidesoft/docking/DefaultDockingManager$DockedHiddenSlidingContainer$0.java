package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Keeps focus traversal on the panel itself: every query returns the owning panel, whatever the
 * cycle root or current component, so forward and backward traversal both land on it.
 */
class DefaultDockingManager$DockedHiddenSlidingContainer$0 extends FocusTraversalPolicy {
    final DefaultDockingManager$DockedHiddenSlidingContainer this$1;
    final DefaultDockingManager this$0;

    DefaultDockingManager$DockedHiddenSlidingContainer$0(DefaultDockingManager$DockedHiddenSlidingContainer container, DefaultDockingManager manager) {
        this.this$1 = container;
        this.this$0 = manager;
    }

    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
        return this.this$1;
    }

    public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
        return this.this$1;
    }

    public Component getFirstComponent(Container focusCycleRoot) {
        return this.this$1;
    }

    public Component getLastComponent(Container focusCycleRoot) {
        return this.this$1;
    }

    public Component getDefaultComponent(Container focusCycleRoot) {
        return this.this$1;
    }
}
