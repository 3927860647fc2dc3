/*
 * Part of the JIDE docking stand-in (not served): the layout of the sliding container, which
 * gives its one child (the showing autohidden frame) the whole area and asks for the frame's
 * autohide width or height, depending on the side it slides from.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class DefaultDockingManager$DockedHiddenSlidingContainer$1 implements LayoutManager {
    final DefaultDockingManager$DockedHiddenSlidingContainer dockedHiddenSlidingContainer;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$DockedHiddenSlidingContainer$1(DefaultDockingManager$DockedHiddenSlidingContainer container, DefaultDockingManager manager) {
        this.dockedHiddenSlidingContainer = container;
        this.defaultDockingManager = manager;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        SlidingAnimator animator = defaultDockingManager.slidingAnimator;
        if (animator == null || animator.getSlidingComponent() == null) {
            return new Dimension(0, 0);
        }
        DockableFrame frame = animator.getSlidingFrame();
        int side = frame.getContext().getCurrentDockSide();
        boolean horizontal = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
        return horizontal ? new Dimension(frame.getAutohideWidth(), 0) : new Dimension(0, frame.getAutohideHeight());
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        for (Component c : parent.getComponents()) {
            c.setBounds(insets.left, insets.top, parent.getWidth() - insets.left - insets.right,
                    parent.getHeight() - insets.top - insets.bottom);
        }
    }
}
