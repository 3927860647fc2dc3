package com.jidesoft.docking;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Passes the content pane of a moved floating container to the docking manager. Resizing is ignored.
 */
class DefaultDockingManager$1 extends ComponentAdapter {
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$1(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void componentResized(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
        // The cast requires the event source to be a FloatingContainer; any other source throws
        // ClassCastException.
        Container content = ((FloatingContainer)event.getSource()).getContentPane();
        this.defaultDockingManager.floatingContainerMoved(content);
    }
}
