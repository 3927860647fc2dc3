package com.jidesoft.docking;

import java.awt.Rectangle;

class DefaultDockingManager$18 implements Runnable {
    final DockableFrame val$frame;
    final Rectangle val$bounds;
    final boolean val$select;
    final DefaultDockingManager this$0;

    DefaultDockingManager$18(DefaultDockingManager manager, DockableFrame frame, Rectangle bounds, boolean select) {
        this.this$0 = manager;
        this.val$frame = frame;
        this.val$bounds = bounds;
        this.val$select = select;
    }

    public void run() {
        // The frame is floated first; its key is dropped from pendingFrameKeys only afterwards,
        // and only when present and controlFlag is 0.
        this.this$0.doFloatFrame(this.val$frame, this.val$bounds, this.val$select, true);
        boolean pending = this.this$0.pendingFrameKeys.contains(this.val$frame.getKey());
        if (DefaultDockingManager.controlFlag == 0 && pending) {
            this.this$0.pendingFrameKeys.remove(this.val$frame.getKey());
        }
    }
}
