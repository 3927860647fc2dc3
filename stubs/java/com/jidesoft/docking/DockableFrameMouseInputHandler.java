/*
 * Part of the JIDE docking stand-in (not served): the mouse listener of a frame's title bar. A
 * press on a dragging target activates the frame; the stand-in does not drag frames around.
 */
package com.jidesoft.docking;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class DockableFrameMouseInputHandler extends MouseInputAdapter {
    private final DockableFrame frame;

    DockableFrameMouseInputHandler(DockableFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        DockingManager manager = frame.getDockingManager();
        if (manager != null && frame.isDraggingTarget(e) && frame.getDraggingTarget(e) != null) {
            manager.activateFrame(frame.getKey());
        }
    }
}
