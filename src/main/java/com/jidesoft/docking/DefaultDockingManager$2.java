package com.jidesoft.docking;

import com.jidesoft.utils.PortingUtils;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Remembers the bounds of the main window and cancels dragging when the window is moved, resized or hidden.
 */
class DefaultDockingManager$2 extends ComponentAdapter {
    final DefaultDockingManager this$0;

    DefaultDockingManager$2(DefaultDockingManager manager) {
        this.this$0 = manager;
    }

    public void componentMoved(ComponentEvent event) {
        this.saveWindowBounds(event);
        this.cancelDraggingIfNeeded();
    }

    public void componentHidden(ComponentEvent e) {
        this.cancelDraggingIfNeeded();
    }

    public void componentShown(ComponentEvent e) {
        DefaultDockingManager.access$600(this.this$0, true);
    }

    public void componentResized(ComponentEvent event) {
        this.saveWindowBounds(event);
        this.cancelDraggingIfNeeded();
    }

    private void cancelDraggingIfNeeded() {
        if (this.this$0.isDragging()) {
            this.this$0.cancelDragging();
        }

    }

    /**
     * Copies position and size field by field into the shared mainWindowBounds rectangle instead
     * of replacing it.
     */
    private void saveWindowBounds(ComponentEvent event) {
        if (event.getComponent() instanceof Frame) {
            Frame w = (Frame) event.getComponent();
            // A frame whose state is 6 leaves the recorded bounds untouched, so the bounds last
            // seen in other states are kept.
            if (PortingUtils.getFrameState(w) != 6) {
                this.this$0.mainWindowBounds.x = w.getX();
                this.this$0.mainWindowBounds.y = w.getY();
                this.this$0.mainWindowBounds.width = w.getWidth();
                this.this$0.mainWindowBounds.height = w.getHeight();
            }
        } else if (event.getComponent() instanceof Window) {
            Window w = (Window) event.getComponent();
            this.this$0.mainWindowBounds.x = w.getX();
            this.this$0.mainWindowBounds.y = w.getY();
            this.this$0.mainWindowBounds.width = w.getWidth();
            this.this$0.mainWindowBounds.height = w.getHeight();
        }

    }
}
