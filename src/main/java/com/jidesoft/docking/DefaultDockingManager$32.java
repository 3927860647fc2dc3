/*
 * Loads a layout from the captured stream and stores the result in the manager's loadLayoutResult
 * field, since run itself cannot return a value.
 */
package com.jidesoft.docking;

import java.io.InputStream;

class DefaultDockingManager$32 implements Runnable {
    final InputStream inStream;
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$32(DefaultDockingManager manager, InputStream inStream) {
        this.defaultDockingManager = manager;
        this.inStream = inStream;
    }

    public void run() {
        this.defaultDockingManager.loadLayoutResult = this.defaultDockingManager.loadLayout(this.inStream);
    }
}
