/*
 * Part of the JIDE docking stand-in (not served): hands a dockable frame event to the listener
 * method that its id names.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

/**
 * Maps a DockableFrameEvent id to the DockableFrameListener method of the same name. An id with no
 * case is dropped without calling the listener.
 */
final class DockableFrameEvents {
    private DockableFrameEvents() {
    }

    static void dispatch(DockableFrameListener l, DockableFrameEvent e) {
        switch (e.getID()) {
            case DockableFrameEvent.DOCKABLE_FRAME_ADDED: l.dockableFrameAdded(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_REMOVED: l.dockableFrameRemoved(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_SHOWN: l.dockableFrameShown(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN: l.dockableFrameHidden(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_DOCKED: l.dockableFrameDocked(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_FLOATING: l.dockableFrameFloating(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN: l.dockableFrameAutohidden(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING: l.dockableFrameAutohideShowing(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED: l.dockableFrameActivated(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED: l.dockableFrameDeactivated(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_TABSHOWN: l.dockableFrameTabShown(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_TABHIDDEN: l.dockableFrameTabHidden(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED: l.dockableFrameMaximized(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_RESTORED: l.dockableFrameRestored(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_TRANSFERRED: l.dockableFrameTransferred(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_MOVED: l.dockableFrameMoved(e); break;
            default: break;
        }
    }
}
