/*
 * Stand-in for the commercial JIDE sliding callback (not served): told when an autohidden frame
 * starts showing, is open, is cancelled or is hidden again.
 */
package com.jidesoft.docking;

public interface SlidingAnimator$Handler {
    void handleBeginShowing(DockableFrame dockableFrame);

    void handleOpened(DockableFrame dockableFrame);

    void handleShowingCancelled(DockableFrame dockableFrame);

    void handleHidden(DockableFrame dockableFrame);
}
