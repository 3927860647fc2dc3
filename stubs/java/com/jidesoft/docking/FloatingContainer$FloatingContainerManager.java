/*
 * Stand-in for the commercial JIDE floating container callback (not served): told when a
 * floating frame window is activated or deactivated. Named as the in-tree files name it.
 */
package com.jidesoft.docking;

import java.awt.event.WindowEvent;

public interface FloatingContainer$FloatingContainerManager {
    void floatingFrameActivated(WindowEvent windowEvent);

    void floatingFrameDeactivated(WindowEvent windowEvent);
}
