package com.jidesoft.docking;

import javax.swing.JPanel;

/**
 * Create a subclass of JPanel to make it easy to find out if a component is located inside a DockingManager.
 */
public class DefaultDockingManager$MainPanel extends JPanel implements DockableHolder {
    final DefaultDockingManager defaultDockingManager;

    public DefaultDockingManager$MainPanel(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public DockingManager getDockingManager() {
        return this.defaultDockingManager;
    }

    public void doLayout() {
        // After the normal layout, the hidden sliding container is invalidated and laid out again
        // at once while a sliding frame exists, instead of waiting for revalidation.
        super.doLayout();
        SlidingAnimator animator = this.defaultDockingManager.slidingAnimator;
        if (DefaultDockingManager.controlFlag != 0 || animator != null) {
            if (this.defaultDockingManager.slidingAnimator.getSlidingFrame() == null) {
                return;
            }

            this.defaultDockingManager.dockedHiddenSlidingContainer.invalidate();
            this.defaultDockingManager.dockedHiddenSlidingContainer.doLayout();
        }

    }
}
