/*
 * Part of the JIDE docking stand-in (not served): the context menu of a tab group. It offers
 * the frame's own actions and then lets the manager's PopupMenuCustomizer change it.
 */
package com.jidesoft.docking;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

class FrameContainerPopupHandler extends MouseAdapter {
    private final DockingManager manager;
    private final FrameContainer container;

    FrameContainerPopupHandler(DockingManager manager, FrameContainer container) {
        this.manager = manager;
        this.container = container;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int index = container.indexAtLocation(e.getX(), e.getY());
        if (index < 0 || !(container.getComponentAt(index) instanceof DockableFrame)) {
            return;
        }
        DockableFrame frame = (DockableFrame) container.getComponentAt(index);
        JPopupMenu popup = new JPopupMenu();
        addAction(popup, frame.getFloatingAction());
        addAction(popup, frame.getAutohideAction());
        addAction(popup, frame.getMaximizeAction());
        addAction(popup, frame.getCloseAction());
        if (manager.getPopupMenuCustomizer() != null) {
            manager.getPopupMenuCustomizer().customizePopupMenu(popup, manager, frame, true);
        }
        if (popup.getComponentCount() > 0) {
            popup.show(container, e.getX(), e.getY());
        }
    }

    private static void addAction(JPopupMenu popup, Action action) {
        if (action != null) {
            popup.add(action);
        }
    }
}
