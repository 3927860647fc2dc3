package com.jidesoft.docking;

import javax.swing.JPanel;

/**
 * Create a subclass of JPanel to make it easy to find out if a component is located inside a DockingManager.
 */
public class DefaultDockingManager$MainPanel extends JPanel implements DockableHolder {
    final DefaultDockingManager this$0;

    public DefaultDockingManager$MainPanel(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public DockingManager getDockingManager() {
        return this.this$0;
    }

    public void doLayout() {
        // After the normal layout, the hidden sliding container is invalidated and laid out again
        // at once while a sliding frame exists, instead of waiting for revalidation.
        super.doLayout();
        SlidingAnimator animator = this.this$0.slidingAnimator;
        if (DefaultDockingManager.controlFlag != 0 || animator != null) {
            if (this.this$0.slidingAnimator.getSlidingFrame() == null) {
                return;
            }

            this.this$0.dockedHiddenSlidingContainer.invalidate();
            this.this$0.dockedHiddenSlidingContainer.doLayout();
        }

    }
}
