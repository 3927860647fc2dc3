package com.jidesoft.docking;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class DefaultDockingManager$DefaultDockingManagerAnimationHandler implements SlidingAnimator$Handler {
    final DefaultDockingManager this$0;

    protected DefaultDockingManager$DefaultDockingManagerAnimationHandler(DefaultDockingManager manager) {
        this.this$0 = manager;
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
        if (!dockableFrame.isActive() || !this.this$0.focusWithin) {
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
            DefaultDockingManager.logger.fine(this.this$0.getProfileKey() + ":handleOpened dequeuing " + this.this$0.deferredQueue.size() + " due to autohide open.");
        }

        // Dequeuing happens only after focus was requested; the early returns leave the queue
        // untouched.
        DockingUtils.dequeue(this.this$0.deferredQueue, dockableFrame);
    }

    public void handleShowingCancelled(DockableFrame dockableFrame) {
        // The animator is cleared before anything else. For an active frame, lastActiveFrame is
        // preferred, then the activation target, then access$2700 with null.
        this.this$0.slidingAnimator = null;
        if (dockableFrame.isActive()) {
            if (this.this$0.lastActiveFrame != null) {
                DefaultDockingManager.access$2700(this.this$0, this.this$0.lastActiveFrame);
            } else if (this.this$0.getActivationTarget() != null) {
                this.this$0.getActivationTarget().toFront();
            } else {
                DefaultDockingManager.access$2700(this.this$0, null);
            }
        }

    }

    public void handleHidden(DockableFrame dockableFrame) {
        // Same order of fallbacks as when showing is cancelled.
        this.this$0.slidingAnimator = null;
        if (dockableFrame.isActive()) {
            if (this.this$0.lastActiveFrame != null) {
                DefaultDockingManager.access$2700(this.this$0, this.this$0.lastActiveFrame);
            } else if (this.this$0.getActivationTarget() != null) {
                this.this$0.getActivationTarget().toFront();
            } else {
                DefaultDockingManager.access$2700(this.this$0, null);
            }
        }

    }
}
