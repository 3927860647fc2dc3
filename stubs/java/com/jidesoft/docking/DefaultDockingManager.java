/*
 * Stand-in for the commercial JIDE DefaultDockingManager (not served). It really holds the
 * dockable frames and lays them out in a plain way: one panel per side (north, south, east,
 * west) around the centre, a tab group (FrameContainer) per init/current index, split groups
 * (ContainerContainer) when a side holds several, the workspace in the centre unless frames are
 * docked there, floating frames in their own dialogs and autohidden frames as buttons on a side
 * bar that show the frame beside it. There is no drag-and-drop docking and no animation.
 * Its deferred work and listeners are the in-tree DefaultDockingManager$N classes; it declares
 * no nested or anonymous classes itself, because those files hold the names; they call its
 * package-private methods.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputListener;

public class DefaultDockingManager implements DockingManager {
    /** Read by the in-tree classes; 0 selects their normal path. */
    static int controlFlag = 0;
    static int flowFlag = 0;

    static final List<DockingManager> dockingManagers = new ArrayList<DockingManager>();
    static final List<DockingManager> recentManagers = new ArrayList<DockingManager>();
    static AWTEventListener globalEventListener;
    static boolean internalActivation;
    static final Logger logger = Logger.getLogger(DefaultDockingManager.class.getName());

    private static final int LAYOUT_MAGIC = 0x4A444D31;
    private static final int[] SIDES = {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH,
            DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST};

    // state read and written by the in-tree classes
    final Rectangle mainWindowBounds = new Rectangle();
    final Set<String> pendingFrameKeys = new LinkedHashSet<String>();
    SlidingAnimator slidingAnimator;
    DockableFrame lastActiveFrame;
    boolean focusWithin;
    boolean windowActivationInProgress;
    boolean loadLayoutResult;
    final EventListenerList dockableFrameListenerList = new EventListenerList();
    final DefaultDockingManager$DockedHiddenSlidingContainer dockedHiddenSlidingContainer;
    DockingManager.FrameContainerCustomizer frameContainerCustomizer;
    final List<DockableFrame> deferredQueue = new ArrayList<DockableFrame>();

    private final Container contentContainer;
    private final DefaultDockingManager$MainPanel mainPanel;
    private final Workspace workspace = new Workspace();
    private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
    private final Map<String, Integer> modeBeforeHiding = new HashMap<String, Integer>();
    private final Map<String, FloatingContainer> floatingContainers = new HashMap<String, FloatingContainer>();
    private final Set<String> selectedTabKeys = new LinkedHashSet<String>();
    private final List<DockableFrameDropListener> dropListeners = new ArrayList<DockableFrameDropListener>();
    private final DefaultDockingManager$InternalDockableFrameRouter router;
    private final DefaultDockingManager$InternalEventManager eventManager;
    private final DefaultDockingManager$DefaultDockingManagerAnimationHandler animationHandler;
    private final List<String> undoNames = new ArrayList<String>();

    private String profileKey = "";
    private boolean xmlFormat;
    private boolean showGripper;
    private boolean showWorkspace = true;
    private int outlineMode;
    private boolean easyTabDock;
    private int allowedDockSides = DockContext.DOCK_SIDE_ALL;
    private boolean crossDraggingAllowed;
    private boolean crossDroppingAllowed;
    private int initCenterSplit = 0; // 0: one above another, 1: side by side
    private final Map<Integer, Integer> initSplits = new HashMap<Integer, Integer>();
    private DockingManager.TabbedPaneCustomizer tabbedPaneCustomizer;
    private PopupMenuCustomizer popupMenuCustomizer;
    private boolean loadingLayoutData;
    private boolean hideFloatingFramesWhenDeactivate = true;
    private boolean hideFloatingFramesOnSwitchOutOfApplication = true;
    private boolean autohidable = true;
    private boolean hidable = true;
    private boolean floatable = true;
    private boolean floatAllTabs;
    private boolean active;
    private String activeFrameKey;
    private String maximizedFrameKey;
    private Window hookedWindow;
    private DockingManagerGroup group;

    /**
     * @param rootContainer    the window or panel the manager belongs to (may be the content container)
     * @param contentContainer the container that receives the manager's main panel in its centre
     */
    public DefaultDockingManager(Container rootContainer, Container contentContainer) {
        this.contentContainer = contentContainer;
        this.router = new DefaultDockingManager$InternalDockableFrameRouter(this);
        this.eventManager = new DefaultDockingManager$InternalEventManager(this);
        this.animationHandler = new DefaultDockingManager$DefaultDockingManagerAnimationHandler(this);
        this.mainPanel = new DefaultDockingManager$MainPanel(this);
        this.mainPanel.setLayout(new BorderLayout());
        this.dockedHiddenSlidingContainer = new DefaultDockingManager$DockedHiddenSlidingContainer(this);
        this.dockedHiddenSlidingContainer.setVisible(false);
        initSplits.put(DockContext.DOCK_SIDE_NORTH, 1);
        initSplits.put(DockContext.DOCK_SIDE_SOUTH, 1);
        initSplits.put(DockContext.DOCK_SIDE_EAST, 0);
        initSplits.put(DockContext.DOCK_SIDE_WEST, 0);
        if (contentContainer != null) {
            if (contentContainer.getLayout() == null || !(contentContainer.getLayout() instanceof BorderLayout)) {
                contentContainer.setLayout(new BorderLayout());
            }
            contentContainer.add(mainPanel, BorderLayout.CENTER);
        }
        mainPanel.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && mainPanel.isDisplayable()) {
                hookWindow();
            }
        });
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(new DefaultDockingManager$7(this));
        synchronized (dockingManagers) {
            dockingManagers.add(this);
            if (globalEventListener == null) {
                globalEventListener = new DefaultDockingManager$55();
                new DefaultDockingManager$56().run();
            }
        }
        layoutFrames();
    }

    /** Watches the window that holds the main panel: its bounds, activation and state. */
    private void hookWindow() {
        Window window = SwingUtilities.getWindowAncestor(mainPanel);
        if (window == null || window == hookedWindow) {
            return;
        }
        hookedWindow = window;
        window.addComponentListener(new DefaultDockingManager$2(this));
        window.addWindowListener(new DefaultDockingManager$5(this));
        window.addWindowStateListener(new DefaultDockingManager$46(this));
        mainWindowBounds.setBounds(window.getBounds());
    }

    /** Unregisters the manager; the last one also removes the global event listener. */
    public void dispose() {
        synchronized (dockingManagers) {
            dockingManagers.remove(this);
            recentManagers.remove(this);
            if (dockingManagers.isEmpty()) {
                new DefaultDockingManager$6().run();
            }
        }
        for (FloatingContainer container : floatingContainers.values()) {
            container.dispose();
        }
        floatingContainers.clear();
    }

    static boolean isExclusive() {
        return false;
    }

    private void run(Runnable task) {
        if (SwingUtilities.isEventDispatchThread() || !mainPanel.isShowing()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    // ---------------------------------------------------------------- frames

    public void addFrame(DockableFrame frame) {
        if (frame == null || frames.get(frame.getKey()) == frame) {
            return;
        }
        if (frames.containsKey(frame.getKey())) {
            removeFrameNow(frames.get(frame.getKey()), true);
        }
        frames.put(frame.getKey(), frame);
        frame.setDockingManager(this);
        frame.removeDockableFrameListener(router);
        frame.addDockableFrameListener(router);
        frame.getContext().resetToInit();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ADDED);
        if (!loadingLayoutData) {
            run(new DefaultDockingManager$28(this, frame, true));
        }
    }

    public void removeFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$15(this, frame));
        }
    }

    public void removeAllFrames() {
        for (DockableFrame frame : new ArrayList<DockableFrame>(frames.values())) {
            removeFrameNow(frame, true);
        }
    }

    public DockableFrame getFrame(String key) {
        return frames.get(key);
    }

    public Collection<String> getAllFrames() {
        return new ArrayList<String>(frames.keySet());
    }

    public List<String> getAllFrameNames() {
        return new ArrayList<String>(frames.keySet());
    }

    public void showFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$10(this, frame));
        }
    }

    public void hideFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$11(this, frame, false));
        }
    }

    public void activateFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$22(this, frame));
        }
    }

    public String getActiveFrameKey() {
        return activeFrameKey;
    }

    public DockableFrame getActiveFrame() {
        return activeFrameKey == null ? null : frames.get(activeFrameKey);
    }

    /** Puts the frame into the tab group of the destination frame. */
    public void moveFrame(String key, String destKey) {
        DockableFrame frame = frames.get(key);
        DockableFrame dest = frames.get(destKey);
        if (frame != null && dest != null && frame != dest) {
            run(new DefaultDockingManager$24(this, dest, frame));
        }
    }

    public void dockFrame(String key, int side, int index) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$17(this, frame, side, index));
        }
    }

    public void floatFrame(String key, Rectangle bounds, boolean isSingle) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            pendingFrameKeys.add(key);
            // isSingle is not passed on, so only this frame floats, whatever the caller asked; in
            // JIDE, false floats the other frames of its tab group with it.
            run(new DefaultDockingManager$18(this, frame, bounds, true));
        }
    }

    public void autohideFrame(String key, int side, int index) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            run(new DefaultDockingManager$29(this, frame, side, index));
        }
    }

    /** Floats a docked frame, or docks a floating one back. */
    public void toggleState(String key, boolean single) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (frame.isFloated()) {
            dockFrame(key, frame.getContext().getCurrentDockSide(), frame.getContext().getCurrentIndex());
        } else {
            floatFrame(key, frame.getUndockedBounds(), single);
        }
    }

    public void toggleAutohideState(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (frame.isAutohide() || frame.isAutohideShowing()) {
            if (frame.isAutohideShowing()) {
                stopShowingAutohideFrameImmediately();
            }
            dockFrame(key, frame.getContext().getCurrentDockSide(), frame.getContext().getCurrentIndex());
        } else {
            autohideFrame(key, frame.getContext().getCurrentDockSide(), frame.getContext().getCurrentIndex());
        }
    }

    public void toggleDockable(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            frame.setDockable(!frame.isDockable());
        }
    }

    public void toggleMaximizeState(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null) {
            return;
        }
        if (key.equals(maximizedFrameKey)) {
            run(new DefaultDockingManager$52(this));
        } else {
            if (maximizedFrameKey != null) {
                restoreMaximizedFrame(false);
            }
            maximizedFrameKey = key;
            frame.getContext().setMaximized(true);
            layoutFrames();
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED);
        }
    }

    public String getMaximizedFrameKey() {
        return maximizedFrameKey;
    }

    public void restoreMaximizedFrame(boolean relayout) {
        DockableFrame frame = maximizedFrameKey == null ? null : frames.get(maximizedFrameKey);
        maximizedFrameKey = null;
        if (frame == null) {
            return;
        }
        frame.getContext().setMaximized(false);
        if (relayout) {
            layoutFrames();
        }
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
    }

    public DockableFrame getAutohideShowingFrame() {
        return slidingAnimator == null ? null : slidingAnimator.getSlidingFrame();
    }

    public void stopShowingAutohideFrame(int delay, boolean forceComplete) {
        if (slidingAnimator != null) {
            DockableFrame frame = slidingAnimator.getSlidingFrame();
            run(new DefaultDockingManager$21(this));
            // the slide is hidden: the frame goes back to its side button
            run(() -> {
                if (frame.isAutohideShowing()) {
                    frame.getContext().setMode(DockContext.STATE_AUTOHIDE);
                }
                layoutFrames();
            });
        }
    }

    public void stopShowingAutohideFrameImmediately() {
        SlidingAnimator animator = slidingAnimator;
        if (animator == null) {
            return;
        }
        DockableFrame frame = animator.getSlidingFrame();
        if (frame.isAutohideShowing()) {
            frame.getContext().setMode(DockContext.STATE_AUTOHIDE);
        }
        animator.hideImmediately();
        slidingAnimator = null;
        layoutFrames();
    }

    // ------------------------------------------------------- work of the deferred tasks

    /** Lays out the frame where its context says (single) or all frames. */
    public void arrangeFrame(DockableFrame frame, boolean single) {
        if (frame.getContext().isFloated()) {
            doFloatFrame(frame, frame.getUndockedBounds(), false, true);
        } else {
            layoutFrames();
        }
    }

    public void doDockFrame(DockableFrame frame, int side, int index) {
        if (!isDockingAllowed(frame, mainPanel, side)) {
            return;
        }
        closeFloatingContainer(frame);
        if (frame.isAutohideShowing()) {
            stopShowingAutohideFrameImmediately();
        }
        frame.getContext().setMode(DockContext.STATE_FRAMEDOCKED);
        frame.getContext().setCurrentDockSide(side);
        frame.getContext().setCurrentIndex(index);
        layoutFrames();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
    }

    public void doFloatFrame(DockableFrame frame, Rectangle bounds, boolean select, boolean fire) {
        if (frame.isAutohideShowing()) {
            stopShowingAutohideFrameImmediately();
        }
        frame.getContext().setMode(DockContext.STATE_FLOATING);
        if (bounds != null) {
            frame.setUndockedBounds(new Rectangle(bounds));
        }
        layoutFrames();
        FloatingContainer container = floatingContainers.get(frame.getKey());
        if (container == null) {
            container = new FloatingContainer(SwingUtilities.getWindowAncestor(mainPanel), this, eventManager);
            container.addComponentListener(new DefaultDockingManager$1(this));
            floatingContainers.put(frame.getKey(), container);
        }
        frame.setVisible(true);
        container.setDockableFrame(frame);
        Rectangle r = frame.getUndockedBounds();
        if (r == null || r.width <= 0 || r.height <= 0) {
            container.pack();
            if (frame.getDockedWidth() > 0 && frame.getDockedHeight() > 0) {
                container.setSize(frame.getDockedWidth(), frame.getDockedHeight());
            }
            container.setLocationRelativeTo(mainPanel);
        } else {
            container.setBounds(r);
        }
        container.setVisible(true);
        if (select) {
            container.toFront();
        }
        if (fire) {
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_FLOATING);
        }
    }

    public void doAutohideFrame(DockableFrame frame, int side, int index) {
        closeFloatingContainer(frame);
        if (frame.isActive()) {
            activateFrameNow(null);
        }
        frame.getContext().setMode(DockContext.STATE_AUTOHIDE);
        frame.getContext().setCurrentDockSide(side);
        frame.getContext().setCurrentIndex(index);
        layoutFrames();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN);
    }

    public void refreshFrame(DockableFrame frame, boolean relayout) {
        frame.refreshTitlePane();
        if (relayout) {
            layoutFrames();
        }
    }

    public void performDeferredLayout() {
        layoutFrames();
    }

    public void performDeferredRefresh() {
        for (DockableFrame frame : frames.values()) {
            frame.refreshTitlePane();
        }
    }

    public void performDeferredReset() {
        resetToDefault();
    }

    public void performDeferredUpdate() {
        SwingUtilities.updateComponentTreeUI(mainPanel);
    }

    /** Hook before each frame event reaches the manager's listeners. */
    protected void preDispatchDockableFrameEvent() {
    }

    void internalSetShowWorkspace(boolean show) {
        this.showWorkspace = show;
        layoutFrames();
    }

    void internalFloatingFrameActivated(WindowEvent windowEvent) {
        Window window = windowEvent.getWindow();
        if (window instanceof FloatingContainer && ((FloatingContainer) window).getDockableFrame() != null) {
            activateFrameNow(((FloatingContainer) window).getDockableFrame());
        }
    }

    void internalFloatingFrameDeactivated(WindowEvent windowEvent) {
        Window opposite = windowEvent.getOppositeWindow();
        if (opposite == null && isHideFloatingFramesOnSwitchOutOfApplication() && isHideFloatingFramesWhenDeactivate()) {
            setFloatingFramesVisible(false);
        }
    }

    void showFrameNow(DockableFrame frame) {
        if (!frame.isHidden()) {
            return;
        }
        Integer mode = modeBeforeHiding.remove(frame.getKey());
        int newMode = mode != null ? mode : frame.getContext().getInitMode();
        if (newMode == DockContext.STATE_HIDDEN || newMode == DockContext.STATE_AUTOHIDE_SHOWING) {
            newMode = DockContext.STATE_FRAMEDOCKED;
        }
        frame.getContext().setMode(newMode);
        if (newMode == DockContext.STATE_FLOATING) {
            doFloatFrame(frame, frame.getUndockedBounds(), true, false);
        } else {
            layoutFrames();
        }
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
    }

    void hideFrameNow(DockableFrame frame, boolean keepState) {
        if (frame.isHidden()) {
            return;
        }
        if (frame.isAutohideShowing()) {
            stopShowingAutohideFrameImmediately();
        }
        if (frame.getKey().equals(maximizedFrameKey)) {
            restoreMaximizedFrame(false);
        }
        modeBeforeHiding.put(frame.getKey(), frame.getContext().getMode());
        if (frame.isActive()) {
            activateFrameNow(null);
        }
        closeFloatingContainer(frame);
        frame.getContext().setMode(DockContext.STATE_HIDDEN);
        layoutFrames();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
    }

    /** Selects the frame's tab in its group. */
    void selectFrameTab(DockableFrame frame) {
        Container parent = frame.getParent();
        if (parent instanceof FrameContainer) {
            ((FrameContainer) parent).setSelectedComponent(frame);
        }
        rememberSelectedTab(frame);
    }

    private void rememberSelectedTab(DockableFrame frame) {
        for (DockableFrame other : frames.values()) {
            if (other != frame && sameGroup(other, frame)) {
                selectedTabKeys.remove(other.getKey());
            }
        }
        selectedTabKeys.add(frame.getKey());
    }

    void removeFrameNow(DockableFrame frame, boolean fire) {
        if (frames.get(frame.getKey()) != frame) {
            return;
        }
        if (frame.isAutohideShowing()) {
            stopShowingAutohideFrameImmediately();
        }
        if (frame.getKey().equals(maximizedFrameKey)) {
            restoreMaximizedFrame(false);
        }
        if (frame.isActive()) {
            activateFrameNow(null);
        }
        if (lastActiveFrame == frame) {
            lastActiveFrame = null;
        }
        closeFloatingContainer(frame);
        frames.remove(frame.getKey());
        modeBeforeHiding.remove(frame.getKey());
        selectedTabKeys.remove(frame.getKey());
        pendingFrameKeys.remove(frame.getKey());
        deferredQueue.remove(frame);
        if (frame.getParent() != null) {
            frame.getParent().remove(frame);
        }
        frame.getContext().setMode(DockContext.STATE_HIDDEN);
        if (fire) {
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
        }
        frame.removeDockableFrameListener(router);
        frame.setDockingManager(null);
        if (!loadingLayoutData) {
            layoutFrames();
        }
    }

    /** Activates the frame (null: none): the previous one is deactivated and the focus moves in. */
    void activateFrameNow(DockableFrame frame) {
        DockableFrame previous = getActiveFrame();
        if (previous == frame) {
            if (frame != null) {
                frame.requestFocusInInternalWindow();
            }
            return;
        }
        activeFrameKey = frame == null ? null : frame.getKey();
        if (previous != null) {
            setFrameActive(previous, false);
        }
        if (frame != null) {
            lastActiveFrame = frame;
            setFrameActive(frame, true);
            if (frame.isAutohideShowing() && slidingAnimator != null && slidingAnimator.getSlidingComponent() == null) {
                deferredQueue.add(frame);
            } else {
                frame.requestFocusInInternalWindow();
            }
        }
    }

    private static void setFrameActive(DockableFrame frame, boolean active) {
        try {
            frame.setActive(active);
        } catch (java.beans.PropertyVetoException e) {
            // the frame keeps its state
        }
    }

    /** Brings a frame or the workspace to view; false for anything else. */
    boolean toFront(Object dock) {
        if (dock instanceof Workspace) {
            if (!showWorkspace) {
                internalSetShowWorkspace(true);
            }
            return true;
        }
        if (!(dock instanceof DockableFrame) || frames.get(((DockableFrame) dock).getKey()) != dock) {
            return false;
        }
        DockableFrame frame = (DockableFrame) dock;
        if (frame.isHidden()) {
            showFrameNow(frame);
        }
        if (frame.isAutohide()) {
            showAutohideFrameNow(frame);
        }
        if (frame.isFloated()) {
            FloatingContainer container = floatingContainers.get(frame.getKey());
            if (container != null) {
                container.toFront();
            }
        }
        return true;
    }

    /** The frame joins the tab group of the frame whose title pane it was dropped on. */
    void dropFrame(DockableFrame frame, BasicDockableFrameTitlePane titlePane) {
        DockableFrame dest = titlePane.getDockableFrame();
        if (!isDockingAllowed(frame, dest, dest.getContext().getCurrentDockSide())) {
            return;
        }
        closeFloatingContainer(frame);
        frame.getContext().setMode(dest.isHidden() ? DockContext.STATE_FRAMEDOCKED : dest.getContext().getMode());
        frame.getContext().setCurrentDockSide(dest.getContext().getCurrentDockSide());
        frame.getContext().setCurrentIndex(dest.getContext().getCurrentIndex());
        if (frame.isFloated()) {
            frame.getContext().setMode(DockContext.STATE_FRAMEDOCKED);
        }
        layoutFrames();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_MOVED);
    }

    /** Shows an autohidden frame beside its side bar. */
    void showAutohideFrameNow(DockableFrame frame) {
        if (slidingAnimator != null) {
            if (slidingAnimator.getSlidingFrame() == frame) {
                return;
            }
            stopShowingAutohideFrameImmediately();
        }
        frame.getContext().setMode(DockContext.STATE_AUTOHIDE_SHOWING);
        slidingAnimator = new SlidingAnimator(frame, dockedHiddenSlidingContainer, animationHandler);
        layoutFrames();
        frame.setVisible(true);
        slidingAnimator.show();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING);
    }

    void dockFrameChecked(DockableFrame frame, int side, int index) {
        if ((allowedDockSides & side) == 0 && side != DockContext.DOCK_SIDE_CENTER) {
            return;
        }
        doDockFrame(frame, side, index);
    }

    void floatingContainerMoved(Container content) {
        for (Component c : content.getComponents()) {
            if (c instanceof DockableFrame && !((DockableFrame) c).isAdjustingBounds()) {
                Window window = SwingUtilities.getWindowAncestor(c);
                if (window != null) {
                    ((DockableFrame) c).setUndockedBounds(window.getBounds());
                }
            }
        }
    }

    void setFloatingFramesVisible(boolean visible) {
        for (Map.Entry<String, FloatingContainer> entry : floatingContainers.entrySet()) {
            DockableFrame frame = frames.get(entry.getKey());
            entry.getValue().setVisible(visible && frame != null && frame.isFloated());
        }
    }

    private void closeFloatingContainer(DockableFrame frame) {
        FloatingContainer container = floatingContainers.remove(frame.getKey());
        if (container != null) {
            frame.setUndockedBounds(container.getBounds());
            container.setDockableFrame(null);
            container.dispose();
        }
    }

    private boolean isDockingAllowed(DockableFrame frame, Component target, int side) {
        for (DockableFrameDropListener listener : new ArrayList<DockableFrameDropListener>(dropListeners)) {
            if (!listener.isDockingAllowed(frame, target, side)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameGroup(DockableFrame a, DockableFrame b) {
        DockContext ca = a.getContext();
        DockContext cb = b.getContext();
        return ca.getMode() == cb.getMode() && ca.getCurrentDockSide() == cb.getCurrentDockSide()
                && ca.getCurrentIndex() == cb.getCurrentIndex();
    }

    // ------------------------------------------------------------------ layout

    /** Builds the main panel again from the frames' current modes, sides and indexes. */
    void layoutFrames() {
        if (loadingLayoutData) {
            return;
        }
        mainPanel.removeAll();
        dockedHiddenSlidingContainer.setVisible(slidingAnimator != null && slidingAnimator.getSlidingComponent() != null);
        DockableFrame maximized = maximizedFrameKey == null ? null : frames.get(maximizedFrameKey);
        if (maximized != null && maximized.isDocked()) {
            mainPanel.add(createFrameContainer(Collections.singletonList(maximized)), BorderLayout.CENTER);
        } else {
            String[] places = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
            for (int i = 0; i < SIDES.length; i++) {
                Component side = createSide(SIDES[i], places[i]);
                if (side != null) {
                    mainPanel.add(side, places[i]);
                }
            }
            Component center = createGroups(DockContext.DOCK_SIDE_CENTER, initCenterSplit);
            if (center == null && showWorkspace) {
                center = workspace;
            }
            if (center != null) {
                mainPanel.add(center, BorderLayout.CENTER);
            }
        }
        if (frameContainerCustomizer != null) {
            com.jidesoft.swing.JideSwingUtilities.setRecursively(mainPanel, new DefaultDockingManager$40(this));
        }
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    private Component createSide(int side, String place) {
        AutoHideContainer bar = null;
        for (DockableFrame frame : frames.values()) {
            DockContext context = frame.getContext();
            if ((context.isAutohide() || context.isAutohideShowing()) && context.getCurrentDockSide() == side) {
                if (bar == null) {
                    bar = new AutoHideContainer(side, eventManager);
                }
                bar.addFrame(frame);
            }
        }
        Component groups = createGroups(side, initSplits.get(side));
        boolean sliding = slidingAnimator != null && slidingAnimator.getSlidingFrame().getContext().getCurrentDockSide() == side;
        if (bar == null && groups == null && !sliding) {
            return null;
        }
        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.setOpaque(false);
        if (bar != null) {
            sidePanel.add(bar, place);
        }
        JPanel inner = new JPanel(new BorderLayout());
        inner.setOpaque(false);
        if (sliding) {
            inner.add(dockedHiddenSlidingContainer, place);
        }
        if (groups != null) {
            inner.add(groups, BorderLayout.CENTER);
        }
        sidePanel.add(inner, BorderLayout.CENTER);
        return sidePanel;
    }

    /** The docked frames of a side, a tab group per index; several groups go into a split. */
    private Component createGroups(int side, int splitOrientation) {
        TreeMap<Integer, List<DockableFrame>> groups = new TreeMap<Integer, List<DockableFrame>>();
        for (DockableFrame frame : frames.values()) {
            DockContext context = frame.getContext();
            if (context.isDocked() && context.getCurrentDockSide() == side) {
                List<DockableFrame> group = groups.get(context.getCurrentIndex());
                if (group == null) {
                    group = new ArrayList<DockableFrame>();
                    groups.put(context.getCurrentIndex(), group);
                }
                group.add(frame);
            }
        }
        if (groups.isEmpty()) {
            return null;
        }
        List<Component> containers = new ArrayList<Component>();
        for (List<DockableFrame> group : groups.values()) {
            containers.add(createFrameContainer(group));
        }
        if (containers.size() == 1) {
            return containers.get(0);
        }
        ContainerContainer split = new ContainerContainer(splitOrientation);
        for (Component c : containers) {
            split.addPane(c);
        }
        return split;
    }

    private FrameContainer createFrameContainer(List<DockableFrame> group) {
        FrameContainer container = new FrameContainer(this);
        DockableFrame selected = null;
        int width = 0;
        int height = 0;
        for (DockableFrame frame : group) {
            frame.setVisible(true);
            frame.refreshTitlePane();
            container.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
            if (selectedTabKeys.contains(frame.getKey()) || frame.getKey().equals(activeFrameKey)) {
                selected = frame;
            }
            width = Math.max(width, frame.getDockedWidth());
            height = Math.max(height, frame.getDockedHeight());
        }
        if (selected != null) {
            container.setSelectedComponent(selected);
        }
        container.setPreferredSize(new Dimension(width, height));
        container.addChangeListener(e -> {
            DockableFrame frame = container.getSelectedFrame();
            if (frame != null && frame.getDockingManager() == this) {
                rememberSelectedTab(frame);
            }
        });
        container.addMouseListener(new FrameContainerPopupHandler(this, container));
        if (tabbedPaneCustomizer != null) {
            tabbedPaneCustomizer.customize(container);
        }
        return container;
    }

    // ------------------------------------------------------------------ layout data

    public void beginLoadLayoutData() {
        loadingLayoutData = true;
    }

    public boolean isLoadingLayoutData() {
        return loadingLayoutData;
    }

    /** Every frame goes back to its init mode, side and index (ordered by init index). */
    public void resetToDefault() {
        loadingLayoutData = false;
        if (slidingAnimator != null) {
            stopShowingAutohideFrameImmediately();
        }
        maximizedFrameKey = null;
        List<DockableFrame> sorted = new ArrayList<DockableFrame>(frames.values());
        Collections.sort(sorted, new DefaultDockingManager$9(this));
        frames.clear();
        for (DockableFrame frame : sorted) {
            frames.put(frame.getKey(), frame);
            frame.getContext().resetToInit();
            modeBeforeHiding.remove(frame.getKey());
            if (frame.getContext().isFloated()) {
                doFloatFrame(frame, frame.getUndockedBounds(), false, false);
            } else {
                closeFloatingContainer(frame);
            }
        }
        layoutFrames();
        com.jidesoft.swing.JideSwingUtilities.setRecursively(mainPanel, new DefaultDockingManager$34(this));
    }

    public boolean loadLayoutFrom(InputStream in) {
        DefaultDockingManager$32 task = new DefaultDockingManager$32(this, in);
        if (SwingUtilities.isEventDispatchThread() || !mainPanel.isShowing()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (Exception e) {
                loadLayoutResult = false;
            }
        }
        return loadLayoutResult;
    }

    public void saveLayoutTo(OutputStream out) throws IOException {
        saveLayout(out);
    }

    /** Reads what saveLayout wrote; any other data leaves the default layout and gives false. */
    boolean loadLayout(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            if (data.readInt() != LAYOUT_MAGIC) {
                resetToDefault();
                return false;
            }
            data.readUTF(); // profile key
            int count = data.readInt();
            Map<String, int[]> states = new HashMap<String, int[]>();
            Map<String, Rectangle> bounds = new HashMap<String, Rectangle>();
            for (int i = 0; i < count; i++) {
                String key = data.readUTF();
                int[] state = new int[6];
                for (int j = 0; j < state.length; j++) {
                    state[j] = data.readInt();
                }
                states.put(key, state);
                if (data.readBoolean()) {
                    bounds.put(key, new Rectangle(data.readInt(), data.readInt(), data.readInt(), data.readInt()));
                }
            }
            String active = data.readUTF();
            loadingLayoutData = false;
            maximizedFrameKey = null;
            for (DockableFrame frame : frames.values()) {
                int[] state = states.get(frame.getKey());
                DockContext context = frame.getContext();
                if (state == null) {
                    context.resetToInit();
                } else {
                    context.setMode(state[0] == DockContext.STATE_AUTOHIDE_SHOWING ? DockContext.STATE_AUTOHIDE : state[0]);
                    context.setCurrentDockSide(state[1]);
                    context.setCurrentIndex(state[2]);
                    frame.setDockedWidth(state[3]);
                    frame.setDockedHeight(state[4]);
                    if (state[5] != 0) {
                        maximizedFrameKey = frame.getKey();
                        context.setMaximized(true);
                    }
                    if (bounds.containsKey(frame.getKey())) {
                        frame.setUndockedBounds(bounds.get(frame.getKey()));
                    }
                }
                if (context.isFloated()) {
                    doFloatFrame(frame, frame.getUndockedBounds(), false, false);
                } else {
                    closeFloatingContainer(frame);
                }
            }
            layoutFrames();
            if (active.length() > 0 && frames.containsKey(active)) {
                activateFrameNow(frames.get(active));
            }
            return true;
        } catch (IOException e) {
            resetToDefault();
            return false;
        }
    }

    void saveLayout(OutputStream out) throws IOException {
        com.jidesoft.swing.JideSwingUtilities.setRecursively(mainPanel, new DefaultDockingManager$19(this));
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(LAYOUT_MAGIC);
        data.writeUTF(profileKey == null ? "" : profileKey);
        data.writeInt(frames.size());
        for (DockableFrame frame : frames.values()) {
            DockContext context = frame.getContext();
            data.writeUTF(frame.getKey());
            data.writeInt(context.getMode());
            data.writeInt(context.getCurrentDockSide());
            data.writeInt(context.getCurrentIndex());
            data.writeInt(frame.getDockedWidth());
            data.writeInt(frame.getDockedHeight());
            data.writeInt(frame.getKey().equals(maximizedFrameKey) ? 1 : 0);
            Rectangle r = frame.getUndockedBounds();
            data.writeBoolean(r != null);
            if (r != null) {
                data.writeInt(r.x);
                data.writeInt(r.y);
                data.writeInt(r.width);
                data.writeInt(r.height);
            }
        }
        data.writeUTF(activeFrameKey == null ? "" : activeFrameKey);
        data.flush();
    }

    // ------------------------------------------------------------------ settings

    public void setProfileKey(String profileKey) {
        // The key is only written at the head of the data saveLayout writes, and loadLayout reads
        // it back and drops it; in JIDE it also names where the layout data is kept.
        this.profileKey = profileKey;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public void setXmlFormat(boolean xmlFormat) {
        // Only stored: saveLayout always writes the same binary data whatever this flag says,
        // while in JIDE setting it makes layouts be saved as XML.
        this.xmlFormat = xmlFormat;
    }

    public boolean isXmlFormat() {
        return xmlFormat;
    }

    public void setShowGripper(boolean showGripper) {
        this.showGripper = showGripper;
    }

    public boolean isShowGripper() {
        return showGripper;
    }

    public void setShowWorkspace(boolean showWorkspace) {
        run(new DefaultDockingManager$30(this, showWorkspace));
    }

    public boolean isShowWorkspace() {
        return showWorkspace;
    }

    public void setOutlineMode(int outlineMode) {
        this.outlineMode = outlineMode;
    }

    public int getOutlineMode() {
        return outlineMode;
    }

    public void setEasyTabDock(boolean easyTabDock) {
        this.easyTabDock = easyTabDock;
    }

    public boolean isEasyTabDock() {
        return easyTabDock;
    }

    public void setAllowedDockSides(int sides) {
        this.allowedDockSides = sides;
    }

    public int getAllowedDockSides() {
        return allowedDockSides;
    }

    public void setCrossDraggingAllowed(boolean allowed) {
        this.crossDraggingAllowed = allowed;
    }

    public boolean isCrossDraggingAllowed() {
        return crossDraggingAllowed;
    }

    public void setCrossDroppingAllowed(boolean allowed) {
        this.crossDroppingAllowed = allowed;
    }

    public boolean isCrossDroppingAllowed() {
        return crossDroppingAllowed;
    }

    public void setInitCenterSplit(int orientation) {
        this.initCenterSplit = orientation;
    }

    public void setInitWestSplit(int orientation) {
        initSplits.put(DockContext.DOCK_SIDE_WEST, orientation);
    }

    public void setInitEastSplit(int orientation) {
        initSplits.put(DockContext.DOCK_SIDE_EAST, orientation);
    }

    public void setInitNorthSplit(int orientation) {
        initSplits.put(DockContext.DOCK_SIDE_NORTH, orientation);
    }

    public void setInitSouthSplit(int orientation) {
        initSplits.put(DockContext.DOCK_SIDE_SOUTH, orientation);
    }

    public void setTabbedPaneCustomizer(DockingManager.TabbedPaneCustomizer customizer) {
        this.tabbedPaneCustomizer = customizer;
        layoutFrames();
    }

    public void setFrameContainerCustomizer(DockingManager.FrameContainerCustomizer customizer) {
        this.frameContainerCustomizer = customizer;
        layoutFrames();
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        this.popupMenuCustomizer = customizer;
    }

    public PopupMenuCustomizer getPopupMenuCustomizer() {
        return popupMenuCustomizer;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Container getMainContainer() {
        return mainPanel;
    }

    public Container getContentContainer() {
        return contentContainer;
    }

    public boolean isAutohidable() {
        return autohidable;
    }

    public void setAutohidable(boolean autohidable) {
        this.autohidable = autohidable;
    }

    public boolean isHidable() {
        return hidable;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
    }

    public boolean isFloatable() {
        return floatable;
    }

    public void setFloatable(boolean floatable) {
        this.floatable = floatable;
    }

    public boolean isFloatAllTabs() {
        return floatAllTabs;
    }

    public void setFloatAllTabs(boolean floatAllTabs) {
        this.floatAllTabs = floatAllTabs;
    }

    public boolean isHideFloatingFramesWhenDeactivate() {
        return hideFloatingFramesWhenDeactivate;
    }

    public void setHideFloatingFramesWhenDeactivate(boolean hide) {
        this.hideFloatingFramesWhenDeactivate = hide;
    }

    public boolean isHideFloatingFramesOnSwitchOutOfApplication() {
        return hideFloatingFramesOnSwitchOutOfApplication;
    }

    public void setHideFloatingFramesOnSwitchOutOfApplication(boolean hide) {
        this.hideFloatingFramesOnSwitchOutOfApplication = hide;
    }

    /** The stand-in has no drag-and-drop, so nothing is ever being dragged. */
    public boolean isDragging() {
        return false;
    }

    public void cancelDragging() {
    }

    public MouseInputListener getActiveMouseInputListener() {
        return null;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (group != null && active) {
            group.setSelected(this);
        }
    }

    public DockingManagerGroup getGroup() {
        return group;
    }

    public void setGroup(DockingManagerGroup group) {
        this.group = group;
    }

    /** The window to bring to front when no frame takes the activation. */
    public Window getActivationTarget() {
        return SwingUtilities.getWindowAncestor(mainPanel);
    }

    boolean isOwnedWindow(Window window) {
        Window main = SwingUtilities.getWindowAncestor(mainPanel);
        for (Window w = window; w != null; w = w.getOwner()) {
            if (w == main) {
                return true;
            }
        }
        return false;
    }

    boolean isOwnedFloatingFrame(Window window) {
        return window instanceof FloatingContainer && floatingContainers.containsValue(window);
    }

    boolean isModalDialog(Window window) {
        return window instanceof Dialog && ((Dialog) window).isModal();
    }

    public String getResourceString(String key) {
        ResourceBundle bundle = DockingResources.getResourceBundle(mainPanel.getLocale());
        return bundle.getString(key);
    }

    /** The stand-in has no undo; the names are only kept. */
    public void addUndo(String name) {
        undoNames.add(name);
    }

    /**
     * Called for each global mouse and focus event inside this manager: a press or focus in a
     * frame activates it, a press in a tab strip activates the tab chosen, and a press outside a
     * showing autohidden frame hides it. Nothing is consumed.
     */
    public boolean handleEvent(AWTEvent event) {
        int id = event.getID();
        if (id != MouseEvent.MOUSE_PRESSED && id != java.awt.event.FocusEvent.FOCUS_GAINED) {
            return false;
        }
        if (!(event.getSource() instanceof Component)) {
            return false;
        }
        Component source = (Component) event.getSource();
        DockableFrame frame = findOwnFrame(source);
        if (id == MouseEvent.MOUSE_PRESSED && slidingAnimator != null && slidingAnimator.getSlidingComponent() != null
                && frame != slidingAnimator.getSlidingFrame()
                && SwingUtilities.getAncestorOfClass(AutoHideContainer.class, source) == null) {
            stopShowingAutohideFrameImmediately();
        }
        if (frame != null) {
            if (!frame.isActive()) {
                activateFrameNow(frame);
            }
        } else if (id == MouseEvent.MOUSE_PRESSED && source instanceof FrameContainer
                && ((FrameContainer) source).getDockingManager() == this) {
            FrameContainer container = (FrameContainer) source;
            SwingUtilities.invokeLater(() -> {
                DockableFrame selected = container.getSelectedFrame();
                if (selected != null && frames.get(selected.getKey()) == selected) {
                    activateFrameNow(selected);
                }
            });
        }
        return false;
    }

    /** The innermost dockable frame of this manager that holds the component. */
    private DockableFrame findOwnFrame(Component c) {
        for (Component p = c; p != null; p = p.getParent()) {
            if (p instanceof DockableFrame && ((DockableFrame) p).getDockingManager() == this
                    && frames.get(((DockableFrame) p).getKey()) == p) {
                return (DockableFrame) p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ listeners

    public void addDockableFrameListener(DockableFrameListener listener) {
        dockableFrameListenerList.add(DockableFrameListener.class, listener);
    }

    public void removeDockableFrameListener(DockableFrameListener listener) {
        dockableFrameListenerList.remove(DockableFrameListener.class, listener);
    }

    public void addDockableFrameDropListener(DockableFrameDropListener listener) {
        if (!dropListeners.contains(listener)) {
            dropListeners.add(listener);
        }
    }

    public void removeDockableFrameDropListener(DockableFrameDropListener listener) {
        dropListeners.remove(listener);
    }

    // --------------------------------------------- entry points of the in-tree classes

    static MouseInputListener createAutoHideButtonHandler(DefaultDockingManager m, DockableFrame frame, int side) {
        return new AutoHideButtonHandler(m, frame);
    }
}
