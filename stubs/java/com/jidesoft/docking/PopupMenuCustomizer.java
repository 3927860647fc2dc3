/*
 * Stand-in for the commercial JIDE PopupMenuCustomizer (not served): lets the program change
 * the context menu that the docking manager shows on a frame's tab or title bar.
 */
package com.jidesoft.docking;

import javax.swing.JPopupMenu;

public interface PopupMenuCustomizer {
    void customizePopupMenu(JPopupMenu popup, DockingManager dockingManager, DockableFrame dockableFrame, boolean tab);
}
