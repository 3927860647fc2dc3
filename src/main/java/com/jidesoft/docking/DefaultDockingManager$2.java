/*
 * Tracks the main window: moves and resizes copy its position and size into the manager's
 * mainWindowBounds and then cancel any drag, hiding only cancels the drag, and showing makes the
 * floating frames visible again.
 */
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
    final DefaultDockingManager defaultDockingManager;

    DefaultDockingManager$2(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void componentMoved(ComponentEvent event) {
        this.saveWindowBounds(event);
        this.cancelDraggingIfNeeded();
    }

    public void componentHidden(ComponentEvent e) {
        this.cancelDraggingIfNeeded();
    }

    /**
     * Showing does not refresh the saved bounds; only moves and resizes do.
     */
    public void componentShown(ComponentEvent e) {
        this.defaultDockingManager.setFloatingFramesVisible(true);
    }

    public void componentResized(ComponentEvent event) {
        this.saveWindowBounds(event);
        this.cancelDraggingIfNeeded();
    }

    private void cancelDraggingIfNeeded() {
        if (this.defaultDockingManager.isDragging()) {
            this.defaultDockingManager.cancelDragging();
        }

    }

    private void saveWindowBounds(ComponentEvent event) {
        if (event.getComponent() instanceof Frame) {
            Frame w = (Frame) event.getComponent();
            // For a Frame, the bounds are copied only when PortingUtils reports a state other than
            // 6, so bounds taken in another state stay in place.
            if (PortingUtils.getFrameState(w) != 6) {
                // The existing rectangle's fields are set in place, so every holder of that same
                // Rectangle sees the new values.
                this.defaultDockingManager.mainWindowBounds.x = w.getX();
                this.defaultDockingManager.mainWindowBounds.y = w.getY();
                this.defaultDockingManager.mainWindowBounds.width = w.getWidth();
                this.defaultDockingManager.mainWindowBounds.height = w.getHeight();
            }
        } else if (event.getComponent() instanceof Window) {
            // Other windows are copied without a state check; components that are not windows
            // leave the bounds unchanged.
            Window w = (Window) event.getComponent();
            this.defaultDockingManager.mainWindowBounds.x = w.getX();
            this.defaultDockingManager.mainWindowBounds.y = w.getY();
            this.defaultDockingManager.mainWindowBounds.width = w.getWidth();
            this.defaultDockingManager.mainWindowBounds.height = w.getHeight();
        }

    }
}
