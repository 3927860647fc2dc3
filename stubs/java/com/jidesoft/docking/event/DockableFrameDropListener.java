/*
 * Stand-in for the commercial JIDE drop listener (not served): asked by the docking manager
 * whether a frame may be docked at a side before it is moved there.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.awt.Component;
import java.util.EventListener;

public interface DockableFrameDropListener extends EventListener {
    boolean isDockingAllowed(DockableFrame frame, Component target, int side);
}
