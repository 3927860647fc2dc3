/*
 * Stand-in for the commercial JIDE docking event (not served): the event a dockable frame
 * sends to its listeners. Written from the program's callers only.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.awt.AWTEvent;

public class DockableFrameEvent extends AWTEvent {
    public static final int DOCKABLE_FRAME_FIRST = 4099;
    public static final int DOCKABLE_FRAME_ADDED = DOCKABLE_FRAME_FIRST;
    public static final int DOCKABLE_FRAME_REMOVED = DOCKABLE_FRAME_FIRST + 1;
    public static final int DOCKABLE_FRAME_SHOWN = DOCKABLE_FRAME_FIRST + 2;
    public static final int DOCKABLE_FRAME_HIDDEN = DOCKABLE_FRAME_FIRST + 3;
    public static final int DOCKABLE_FRAME_DOCKED = DOCKABLE_FRAME_FIRST + 4;
    public static final int DOCKABLE_FRAME_FLOATING = DOCKABLE_FRAME_FIRST + 5;
    public static final int DOCKABLE_FRAME_AUTOHIDDEN = DOCKABLE_FRAME_FIRST + 6;
    public static final int DOCKABLE_FRAME_AUTOHIDE_SHOWING = DOCKABLE_FRAME_FIRST + 7;
    public static final int DOCKABLE_FRAME_ACTIVATED = DOCKABLE_FRAME_FIRST + 8;
    public static final int DOCKABLE_FRAME_DEACTIVATED = DOCKABLE_FRAME_FIRST + 9;
    public static final int DOCKABLE_FRAME_TABSHOWN = DOCKABLE_FRAME_FIRST + 10;
    public static final int DOCKABLE_FRAME_TABHIDDEN = DOCKABLE_FRAME_FIRST + 11;
    public static final int DOCKABLE_FRAME_MAXIMIZED = DOCKABLE_FRAME_FIRST + 12;
    public static final int DOCKABLE_FRAME_RESTORED = DOCKABLE_FRAME_FIRST + 13;
    public static final int DOCKABLE_FRAME_TRANSFERRED = DOCKABLE_FRAME_FIRST + 14;
    public static final int DOCKABLE_FRAME_MOVED = DOCKABLE_FRAME_FIRST + 15;
    public static final int DOCKABLE_FRAME_LAST = DOCKABLE_FRAME_MOVED;

    private final DockableFrame oppositeDockableFrame;

    public DockableFrameEvent(DockableFrame source, int id) {
        this(source, id, null);
    }

    public DockableFrameEvent(DockableFrame source, int id, DockableFrame opposite) {
        super(source, id);
        this.oppositeDockableFrame = opposite;
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }

    public DockableFrame getOppositeDockableFrame() {
        return oppositeDockableFrame;
    }
}
