/*
 * Part of the JIDE docking stand-in (not served): the mouse listener of an autohidden frame's
 * side button. A click shows the frame beside the bar (and activates it), or hides it again.
 */
package com.jidesoft.docking;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class AutoHideButtonHandler extends MouseInputAdapter {
    private final DefaultDockingManager manager;
    private final DockableFrame frame;

    AutoHideButtonHandler(DefaultDockingManager manager, DockableFrame frame) {
        this.manager = manager;
        this.frame = frame;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (frame.isAutohideShowing()) {
            manager.stopShowingAutohideFrame(0, true);
        } else {
            new DefaultDockingManager$27(manager, frame).run();
            manager.activateFrame(frame.getKey());
        }
    }
}
