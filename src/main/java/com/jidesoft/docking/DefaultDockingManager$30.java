package com.jidesoft.docking;

class DefaultDockingManager$30 implements Runnable {
    final boolean val$showWorkspace;
    final DefaultDockingManager this$0;

    DefaultDockingManager$30(DefaultDockingManager manager, boolean showWorkspace) {
        this.this$0 = manager;
        this.val$showWorkspace = showWorkspace;
    }

    public void run() {
        // Applies the captured workspace visibility later, through the internal setter.
        this.this$0.internalSetShowWorkspace(this.val$showWorkspace);
    }
}
