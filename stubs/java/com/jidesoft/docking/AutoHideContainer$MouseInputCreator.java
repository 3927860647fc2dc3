/*
 * Stand-in for the commercial JIDE autohide callback (not served): makes the mouse listener of
 * an autohidden frame's side button. Named as the in-tree files name it.
 */
package com.jidesoft.docking;

import javax.swing.event.MouseInputListener;

public interface AutoHideContainer$MouseInputCreator {
    MouseInputListener createAutoHideMouseInputListener(DockableFrame dockableFrame, int side);
}
