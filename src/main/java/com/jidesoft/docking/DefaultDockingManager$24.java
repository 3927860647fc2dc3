package com.jidesoft.docking;

import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

class DefaultDockingManager$24 implements Runnable {
    final DockableFrame val$destFrame;
    final DockableFrame val$frame;
    final DefaultDockingManager this$0;

    DefaultDockingManager$24(DefaultDockingManager manager, DockableFrame destFrame, DockableFrame frame) {
        this.this$0 = manager;
        this.val$destFrame = destFrame;
        this.val$frame = frame;
    }

    public void run() {
        // Maximized state is read when the task runs, not when it is queued.
        boolean maximized = this.val$destFrame.isMaximized();
        if (DefaultDockingManager.controlFlag == 0) {
            // A maximized destination is restored before the frame is passed along with the
            // destination's title pane.
            if (maximized) {
                this.this$0.restoreMaximizedFrame(true);
            }

            DefaultDockingManager.access$3100(this.this$0, this.val$frame, (BasicDockableFrameTitlePane)this.val$destFrame.getUI().getTitlePane());
            DefaultDockingManager.access$2900(this.this$0, this.val$frame);
        }
    }
}
