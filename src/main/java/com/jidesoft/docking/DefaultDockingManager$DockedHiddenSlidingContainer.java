/*
 * Transparent panel that is focusable and its own focus cycle root, so its traversal policy, which
 * always names the panel, governs focus inside it.
 */
package com.jidesoft.docking;

import java.awt.FocusTraversalPolicy;

import javax.swing.JPanel;

public class DefaultDockingManager$DockedHiddenSlidingContainer extends JPanel {
    private FocusTraversalPolicy focusPolicy;
    final DefaultDockingManager defaultDockingManager;

    protected DefaultDockingManager$DockedHiddenSlidingContainer(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
        this.setFocusCycleRoot(true);
        this.setFocusable(true);
        this.focusPolicy = new DefaultDockingManager$DockedHiddenSlidingContainer$0(this, manager);
        this.setLayout(new DefaultDockingManager$DockedHiddenSlidingContainer$1(this, manager));
        this.setOpaque(false);
    }

    /**
     * Optimized drawing is reported only while the current animator has no sliding component, so
     * Swing allows for a sliding component overlapping other children when painting.
     */
    public boolean isOptimizedDrawingEnabled() {
        SlidingAnimator animator = this.defaultDockingManager.slidingAnimator;
        return animator == null || animator.getSlidingComponent() == null;
    }

    public FocusTraversalPolicy getFocusTraversalPolicy() {
        return this.focusPolicy;
    }
}
