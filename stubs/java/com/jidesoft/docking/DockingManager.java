/*
 * Stand-in for the commercial JIDE DockingManager (not served): the interface through which the
 * program adds, shows, hides, moves and activates dockable frames and saves their layout. Only
 * the members that the program and the in-tree com.jidesoft.docking files call.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.AWTEvent;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import javax.swing.event.MouseInputListener;

public interface DockingManager {

    /** Changes each tabbed pane that holds a group of frames. */
    interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    /** Changes each frame container (the tabbed pane of a group). */
    interface FrameContainerCustomizer {
        void customize(FrameContainer frameContainer);
    }

    // frames
    void addFrame(DockableFrame frame);

    void removeFrame(String key);

    void removeAllFrames();

    DockableFrame getFrame(String key);

    /** The keys of all frames, in the order they were added. */
    Collection<String> getAllFrames();

    List<String> getAllFrameNames();

    void showFrame(String key);

    void hideFrame(String key);

    void activateFrame(String key);

    String getActiveFrameKey();

    void moveFrame(String key, String destKey);

    void dockFrame(String key, int side, int index);

    void floatFrame(String key, java.awt.Rectangle bounds, boolean isSingle);

    void autohideFrame(String key, int side, int index);

    void toggleState(String key, boolean single);

    void toggleAutohideState(String key);

    void toggleDockable(String key);

    void toggleMaximizeState(String key);

    String getMaximizedFrameKey();

    void stopShowingAutohideFrame(int delay, boolean forceComplete);

    // layout
    void beginLoadLayoutData();

    void resetToDefault();

    boolean loadLayoutFrom(InputStream in);

    void saveLayoutTo(OutputStream out) throws IOException;

    void setProfileKey(String profileKey);

    String getProfileKey();

    void setXmlFormat(boolean xmlFormat);

    boolean isXmlFormat();

    void setShowGripper(boolean showGripper);

    void setShowWorkspace(boolean showWorkspace);

    boolean isShowWorkspace();

    void setOutlineMode(int outlineMode);

    void setEasyTabDock(boolean easyTabDock);

    void setAllowedDockSides(int sides);

    int getAllowedDockSides();

    void setCrossDraggingAllowed(boolean allowed);

    void setCrossDroppingAllowed(boolean allowed);

    void setInitCenterSplit(int orientation);

    void setInitWestSplit(int orientation);

    void setInitEastSplit(int orientation);

    void setInitNorthSplit(int orientation);

    void setInitSouthSplit(int orientation);

    void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);

    void setPopupMenuCustomizer(PopupMenuCustomizer customizer);

    PopupMenuCustomizer getPopupMenuCustomizer();

    Workspace getWorkspace();

    Container getMainContainer();

    Container getContentContainer();

    // manager state
    boolean isAutohidable();

    boolean isHidable();

    boolean isFloatable();

    boolean isFloatAllTabs();

    boolean isDragging();

    MouseInputListener getActiveMouseInputListener();

    boolean handleEvent(AWTEvent event);

    String getResourceString(String key);

    void addUndo(String name);

    // listeners
    void addDockableFrameListener(DockableFrameListener listener);

    void removeDockableFrameListener(DockableFrameListener listener);

    void addDockableFrameDropListener(DockableFrameDropListener listener);

    void removeDockableFrameDropListener(DockableFrameDropListener listener);
}
