/*
 * Floats the captured frame at the given bounds and then drops its key from the manager's shared
 * pendingFrameKeys set.
 */
package com.jidesoft.docking;

import java.awt.Rectangle;

class DefaultDockingManager$18 implements Runnable {
    final DockableFrame frame;
    final Rectangle bounds;
    final boolean select;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$18(DefaultDockingManager manager, DockableFrame frame, Rectangle bounds, boolean select) {
        this.defaultDockingManager = manager;
        this.frame = frame;
        this.bounds = bounds;
        this.select = select;
    }

    public void run() {
        // Floating comes first, passing the select flag and true; the key is removed afterwards,
        // and only when it is present and controlFlag is 0.
        this.defaultDockingManager.doFloatFrame(this.frame, this.bounds, this.select, true);
        boolean pending = this.defaultDockingManager.pendingFrameKeys.contains(this.frame.getKey());
        if (DefaultDockingManager.controlFlag == 0 && pending) {
            this.defaultDockingManager.pendingFrameKeys.remove(this.frame.getKey());
        }
    }
}
