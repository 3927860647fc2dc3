package com.jidesoft.docking;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

class DefaultDockingManager$46 implements WindowStateListener {
    final DefaultDockingManager this$0;

    DefaultDockingManager$46(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void windowStateChanged(WindowEvent e) {
        // Any window state change stops a showing autohide frame at once; nothing happens if none
        // is showing.
        if (this.this$0.getAutohideShowingFrame() != null) {
            this.this$0.stopShowingAutohideFrameImmediately();
        }
    }
}
