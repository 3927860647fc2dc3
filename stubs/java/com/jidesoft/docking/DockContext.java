/*
 * Stand-in for the commercial JIDE DockContext (not served): where a dockable frame starts
 * (init mode, side and index) and where it is now. Written from the program's callers.
 */
package com.jidesoft.docking;

import java.io.Serializable;

/**
 * Keeps a dockable frame's starting mode, side and index and its current mode, side, index and
 * maximized flag as plain fields. Each is-test compares the mode with one STATE_ constant, and
 * resetToInit copies the starting values back.
 */
public class DockContext implements Serializable, Cloneable {
    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;
    public static final int DOCK_SIDE_CENTER = 16;
    public static final int DOCK_SIDE_ALL = 31;

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_FLOATING = 1;
    public static final int STATE_AUTOHIDE = 2;
    public static final int STATE_AUTOHIDE_SHOWING = 3;
    public static final int STATE_FRAMEDOCKED = 4;

    private int initMode = STATE_FRAMEDOCKED;
    private int initSide = DOCK_SIDE_WEST;
    private int initIndex;
    private int mode = STATE_HIDDEN;
    private int currentDockSide = DOCK_SIDE_WEST;
    private int currentIndex;
    private boolean maximized;

    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCurrentDockSide() {
        return currentDockSide;
    }

    public void setCurrentDockSide(int currentDockSide) {
        this.currentDockSide = currentDockSide;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }

    public boolean isHidden() {
        return mode == STATE_HIDDEN;
    }

    public boolean isFloated() {
        return mode == STATE_FLOATING;
    }

    public boolean isAutohide() {
        return mode == STATE_AUTOHIDE;
    }

    public boolean isAutohideShowing() {
        return mode == STATE_AUTOHIDE_SHOWING;
    }

    public boolean isDocked() {
        return mode == STATE_FRAMEDOCKED;
    }

    /** Puts the frame back where it starts: the init mode, side and index. */
    public void resetToInit() {
        mode = initMode;
        currentDockSide = initSide;
        currentIndex = initIndex;
        maximized = false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
