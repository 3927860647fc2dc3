/*
 * Writes the manager's layout to the captured stream when run.
 */
package com.jidesoft.docking;

import java.io.IOException;
import java.io.OutputStream;

class DefaultDockingManager$33 implements Runnable {
    final OutputStream outStream;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$33(DefaultDockingManager manager, OutputStream outStream) {
        this.defaultDockingManager = manager;
        this.outStream = outStream;
    }

    public void run() {
        // Run cannot throw checked exceptions, so an IOException from saveLayout is printed and
        // run returns normally.
        try {
            this.defaultDockingManager.saveLayout(this.outStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
