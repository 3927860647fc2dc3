package com.jidesoft.docking;

import java.io.IOException;
import java.io.OutputStream;

class DefaultDockingManager$33 implements Runnable {
    final OutputStream val$outStream;
    final DefaultDockingManager this$0;

    DefaultDockingManager$33(DefaultDockingManager manager, OutputStream outStream) {
        this.this$0 = manager;
        this.val$outStream = outStream;
    }

    public void run() {
        // Run cannot throw checked exceptions, so an IOException is printed and the task ends
        // normally.
        try {
            DefaultDockingManager.access$4100(this.this$0, this.val$outStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
