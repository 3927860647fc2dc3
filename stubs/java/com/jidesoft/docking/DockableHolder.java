/*
 * Stand-in for the commercial JIDE DockableHolder (not served): a container that owns a
 * docking manager.
 */
package com.jidesoft.docking;

public interface DockableHolder {
    DockingManager getDockingManager();
}
