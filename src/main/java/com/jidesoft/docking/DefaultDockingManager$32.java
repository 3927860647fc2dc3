package com.jidesoft.docking;

import java.io.InputStream;

class DefaultDockingManager$32 implements Runnable {
    final InputStream val$inStream;
    final DefaultDockingManager this$0;

    DefaultDockingManager$32(DefaultDockingManager manager, InputStream inStream) {
        this.this$0 = manager;
        this.val$inStream = inStream;
    }

    public void run() {
        // The outcome is stored in loadLayoutResult because a Runnable cannot return a value.
        this.this$0.loadLayoutResult = DefaultDockingManager.access$4000(this.this$0, this.val$inStream);
    }
}
