/*
 * Drops one frame onto another frame's title pane and brings the dropped frame to front, doing all
 * of it only when controlFlag is 0.
 */
package com.jidesoft.docking;

import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

class DefaultDockingManager$24 implements Runnable {
    final DockableFrame destFrame;
    final DockableFrame frame;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$24(DefaultDockingManager manager, DockableFrame destFrame, DockableFrame frame) {
        this.defaultDockingManager = manager;
        this.destFrame = destFrame;
        this.frame = frame;
    }

    public void run() {
        // The destination's maximized state is read first; when it is set,
        // restoreMaximizedFrame(true) runs before the drop.
        boolean maximized = this.destFrame.isMaximized();
        if (DefaultDockingManager.controlFlag == 0) {
            if (maximized) {
                this.defaultDockingManager.restoreMaximizedFrame(true);
            }

            // The destination UI's title pane is cast to BasicDockableFrameTitlePane for
            // dropFrame.
            this.defaultDockingManager.dropFrame(this.frame, (BasicDockableFrameTitlePane)this.destFrame.getUI().getTitlePane());
            this.defaultDockingManager.toFront(this.frame);
        }
    }
}
