/*
 * Stand-in for the commercial JIDE FloatingContainer (not served): the window of a floating
 * dockable frame, a plain dialog owned by the manager's window.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class FloatingContainer extends JDialog {
    private final DockingManager dockingManager;
    private DockableFrame dockableFrame;

    public FloatingContainer(Window owner, DockingManager dockingManager, FloatingContainer$FloatingContainerManager containerManager) {
        super(owner);
        this.dockingManager = dockingManager;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        addWindowListener(new FloatingWindowHandler(this, containerManager));
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    public DockableFrame getDockableFrame() {
        return dockableFrame;
    }

    public void setDockableFrame(DockableFrame frame) {
        getContentPane().removeAll();
        this.dockableFrame = frame;
        if (frame != null) {
            getContentPane().add(frame, BorderLayout.CENTER);
            setTitle(frame.getTitle());
        }
    }
}

/** Passes the window's activation to the manager; closing the window hides the frame. */
class FloatingWindowHandler extends WindowAdapter {
    private final FloatingContainer container;
    private final FloatingContainer$FloatingContainerManager containerManager;

    FloatingWindowHandler(FloatingContainer container, FloatingContainer$FloatingContainerManager containerManager) {
        this.container = container;
        this.containerManager = containerManager;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        containerManager.floatingFrameActivated(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        containerManager.floatingFrameDeactivated(e);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        DockableFrame frame = container.getDockableFrame();
        if (frame != null && frame.getCloseAction() != null) {
            frame.getCloseAction().actionPerformed(null);
        }
    }
}
