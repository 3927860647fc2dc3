package com.jidesoft.docking;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class DefaultDockingManager$DefaultDockingManagerAnimationHandler implements SlidingAnimator$Handler {
    final DefaultDockingManager defaultDockingManager;

    protected DefaultDockingManager$DefaultDockingManagerAnimationHandler(DefaultDockingManager manager) {
        this.defaultDockingManager = manager;
    }

    public void handleBeginShowing(DockableFrame dockableFrame) {
    }

    /**
     * Moves the focus to the opened autohide frame unless the focus is already inside one of its child components.
     * This method can be overridden if you want the focus goes to somewhere else.
     *
     * @param dockableFrame the dockable frame.
     */
    public void handleOpened(DockableFrame dockableFrame) {
        // Focus is moved only when the frame is active and this manager holds focus.
        if (!dockableFrame.isActive() || !this.defaultDockingManager.focusWithin) {
            return;
        }

        Component inputFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // A focused child of the frame keeps focus; when the frame itself is the owner, it is
        // still refocused.
        if (inputFocusOwner != null && inputFocusOwner != dockableFrame && SwingUtilities.isDescendingFrom(inputFocusOwner, dockableFrame)) {
            return;
        }

        dockableFrame.requestFocusInInternalWindow();

        if (DefaultDockingManager.logger.isLoggable(Level.FINE)) {
            DefaultDockingManager.logger.fine(this.defaultDockingManager.getProfileKey() + ":handleOpened dequeuing " + this.defaultDockingManager.deferredQueue.size() + " due to autohide open.");
        }

        // Dequeuing happens only after focus was requested; the early returns leave the queue
        // untouched.
        DockingUtils.dequeue(this.defaultDockingManager.deferredQueue, dockableFrame);
    }

    public void handleShowingCancelled(DockableFrame dockableFrame) {
        // The animator is cleared before anything else. For an active frame, lastActiveFrame is
        // preferred, then the activation target, then activateFrameNow with null.
        this.defaultDockingManager.slidingAnimator = null;
        if (dockableFrame.isActive()) {
            if (this.defaultDockingManager.lastActiveFrame != null) {
                this.defaultDockingManager.activateFrameNow(this.defaultDockingManager.lastActiveFrame);
            } else if (this.defaultDockingManager.getActivationTarget() != null) {
                this.defaultDockingManager.getActivationTarget().toFront();
            } else {
                this.defaultDockingManager.activateFrameNow(null);
            }
        }

    }

    public void handleHidden(DockableFrame dockableFrame) {
        // Same order of fallbacks as when showing is cancelled.
        this.defaultDockingManager.slidingAnimator = null;
        if (dockableFrame.isActive()) {
            if (this.defaultDockingManager.lastActiveFrame != null) {
                this.defaultDockingManager.activateFrameNow(this.defaultDockingManager.lastActiveFrame);
            } else if (this.defaultDockingManager.getActivationTarget() != null) {
                this.defaultDockingManager.getActivationTarget().toFront();
            } else {
                this.defaultDockingManager.activateFrameNow(null);
            }
        }

    }
}
