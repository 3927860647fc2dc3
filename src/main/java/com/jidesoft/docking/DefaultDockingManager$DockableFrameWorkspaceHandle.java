/*
 * Wraps either a DockableFrame or a Workspace behind one type, supplying a key, a title and a
 * toFront call routed back to the manager.
 */
package com.jidesoft.docking;

public class DefaultDockingManager$DockableFrameWorkspaceHandle {
    final DefaultDockingManager defaultDockingManager;
    protected boolean isVisible;
    protected boolean isManaged;
    protected Object untyped;

    protected DefaultDockingManager$DockableFrameWorkspaceHandle(DefaultDockingManager manager, Object dock) {
        this.defaultDockingManager = manager;
        this.untyped = null;
        this.isVisible = true;
        this.isManaged = true;
        // With controlFlag 0, any other type is rejected with a RuntimeException; otherwise
        // untyped stays null, and both flags start true.
        if (DefaultDockingManager.controlFlag == 0) {
            if (!(dock instanceof DockableFrame) && !(dock instanceof Workspace)) {
                throw new RuntimeException(dock + "must be of type " + DockableFrame.class + " or " + Workspace.class);
            }

            this.untyped = dock;
        }
    }

    public String getKey() {
        if (this.untyped instanceof DockableFrame) {
            return ((DockableFrame)this.untyped).getKey();
        } else {
            // A workspace gets the fixed key #Workspace; anything else, including a null untyped,
            // yields #Error.
            return this.untyped instanceof Workspace?"#Workspace":"#Error";
        }
    }

    public String getTitle() {
        if (this.untyped instanceof DockableFrame) {
            return ((DockableFrame)this.untyped).getTitle();
        } else {
            return this.untyped instanceof Workspace?"Workspace":"#Error";
        }
    }

    public boolean toFront() {
        boolean result = false;
        // An unmanaged handle never brings anything to front and reports false; otherwise the
        // manager's toFront result is returned.
        if (!this.isManaged) {
            return result;
        } else {
            result = this.defaultDockingManager.toFront(this.untyped);
            return result;
        }
    }

    public String toString() {
        return "DockableFrameWorkspaceHandle[" + this.getKey() + ", " + this.getTitle() + "]";
    }
}
