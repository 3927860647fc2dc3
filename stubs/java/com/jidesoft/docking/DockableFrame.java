/*
 * Stand-in for the commercial JIDE DockableFrame (not served): a panel with a title bar and a
 * content pane that a docking manager places on a side, in a tab group, floating or hidden.
 * Only the members that the program and the in-tree com.jidesoft.docking files call. It has no
 * nested or anonymous classes, because the in-tree DockableFrame$N files hold those names.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.plaf.DockableFrameUI;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Locale;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * A panel with a title pane on top and a content pane in the centre, keeping the frame's names,
 * icon, DockContext, flags, sizes and actions as plain fields. Most setters that change the title
 * bar call refreshTitlePane, and some fire property changes. The mode tests read the DockContext,
 * and frame events reach listeners through DockableFrameEvents.
 */
public class DockableFrame extends JPanel {
    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_AUTOHIDE = 2;
    public static final int BUTTON_FLOATING = 4;
    public static final int BUTTON_HIDE_AUTOHIDE = 8;
    public static final int BUTTON_MAXIMIZE = 16;

    /** Default close actions: hide the frame, remove it, or remove and dispose it. */
    public static final int HIDE_ON_CLOSE = 0;
    public static final int REMOVE_ON_CLOSE = 1;
    public static final int DISPOSE_ON_CLOSE = 2;

    private String key;
    private String title;
    private String tabTitle;
    private String sideTitle;
    private Icon frameIcon;
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final BasicDockableFrameTitlePane titlePane;
    private final DockableFrameUI frameUI;
    private DockContext context = new DockContext();
    private DockingManager dockingManager;

    private int availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_FLOATING | BUTTON_MAXIMIZE;
    private boolean showTitleBar = true;
    private boolean showGripper;
    private boolean dockable = true;
    private boolean floatable = true;
    private boolean autohidable = true;
    private boolean hidable = true;
    private boolean maximizable = true;
    private boolean active;
    private boolean adjustingBounds;
    private int defaultCloseAction = HIDE_ON_CLOSE;

    private int dockedWidth = 200;
    private int dockedHeight = 200;
    private int autohideWidth = 200;
    private int autohideHeight = 200;
    private Rectangle undockedBounds;

    private Action closeAction;
    private Action floatingAction;
    private Action dockableAction;
    private Action autohideAction;
    private Action hideAutohideAction;
    private Action maximizeAction;

    private final PropertyChangeListener focusListener;
    private final MouseInputListener titleMouseListener;

    public DockableFrame() {
        this("");
    }

    public DockableFrame(String key) {
        this(key, null);
    }

    public DockableFrame(String key, Icon frameIcon) {
        super(new BorderLayout());
        this.key = key;
        this.title = key;
        this.tabTitle = key;
        this.sideTitle = key;
        this.frameIcon = frameIcon;
        closeAction = new DockableFrame$CloseAction(this);
        floatingAction = new DockableFrame$FloatingAction(this, false);
        dockableAction = new DockableFrame$DockableAction(this);
        autohideAction = new DockableFrame$AutohideAction(this);
        hideAutohideAction = new DockableFrame$HideAutohideAction(this);
        maximizeAction = new DockableFrame$MaximizeAction(this);
        titlePane = new BasicDockableFrameTitlePane(this);
        frameUI = new DockableFrameUI(titlePane);
        add(titlePane, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        focusListener = new DockableFrame$1(this);
        titleMouseListener = createDockableFrameMouseInputListener();
        titlePane.addMouseListener(titleMouseListener);
        titlePane.addMouseMotionListener(titleMouseListener);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The focus listener sits on the global focus manager only while the frame is displayable,
        // and removeNotify takes it off again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusListener);
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusListener);
        super.removeNotify();
    }

    @Override
    public DockableFrameUI getUI() {
        return frameUI;
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new DockableFrame$AccessibleDockableFrame(this);
        }
        return accessibleContext;
    }

    public Container getContentPane() {
        return contentPane;
    }

    /** Lets the title bar take up the frame's title, icon, buttons and colours again. */
    protected void refreshTitlePane() {
        if (titlePane != null) {
            titlePane.setVisible(showTitleBar);
            titlePane.refresh();
        }
    }

    // names and icon

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        refreshTitlePane();
        firePropertyChange("title", old, title);
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        String old = this.tabTitle;
        this.tabTitle = tabTitle;
        firePropertyChange("tabTitle", old, tabTitle);
    }

    public String getSideTitle() {
        return sideTitle;
    }

    public void setSideTitle(String sideTitle) {
        this.sideTitle = sideTitle;
    }

    public Icon getFrameIcon() {
        return frameIcon;
    }

    public void setFrameIcon(Icon frameIcon) {
        Icon old = this.frameIcon;
        this.frameIcon = frameIcon;
        refreshTitlePane();
        firePropertyChange("frameIcon", old, frameIcon);
    }

    public String getResourceString(String key) {
        if (dockingManager != null) {
            return dockingManager.getResourceString(key);
        }
        // With no manager set, the string comes from the bundle for the frame's own locale.
        return DockingResources.getResourceBundle(getLocale()).getString(key);
    }

    // context

    public DockContext getContext() {
        return context;
    }

    public void setContext(DockContext context) {
        this.context = context;
    }

    public void setInitMode(int mode) {
        context.setInitMode(mode);
    }

    public int getInitMode() {
        return context.getInitMode();
    }

    public void setInitSide(int side) {
        context.setInitSide(side);
    }

    public int getInitSide() {
        return context.getInitSide();
    }

    public void setInitIndex(int index) {
        context.setInitIndex(index);
    }

    public int getInitIndex() {
        return context.getInitIndex();
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    public void setDockingManager(DockingManager dockingManager) {
        this.dockingManager = dockingManager;
        refreshTitlePane();
    }

    // state

    public boolean isHidden() {
        return context.isHidden();
    }

    public boolean isFloated() {
        return context.isFloated();
    }

    public boolean isAutohide() {
        return context.isAutohide();
    }

    public boolean isAutohideShowing() {
        return context.isAutohideShowing();
    }

    public boolean isDocked() {
        return context.isDocked();
    }

    public boolean isMaximized() {
        return context.isMaximized();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) throws PropertyVetoException {
        // A repeated value returns here, so no veto, property change or frame event is fired for
        // it.
        if (this.active == active) {
            return;
        }
        // A veto throws before the field changes, so active keeps its old value.
        fireVetoableChange("active", this.active, active);
        this.active = active;
        refreshTitlePane();
        firePropertyChange("active", !active, active);
        fireDockableFrameEvent(active ? DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED : DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
    }

    /** Hiding is vetoed when a vetoable listener refuses the change of "hidden" to true. */
    public boolean shouldVetoHiding() {
        // Nothing changes state here: the vetoable change only asks listeners, and a
        // PropertyVetoException from any of them turns into true.
        try {
            fireVetoableChange("hidden", false, true);
            return false;
        } catch (PropertyVetoException e) {
            return true;
        }
    }

    public boolean shouldVetoRemoving() {
        try {
            fireVetoableChange("removed", false, true);
            return false;
        } catch (PropertyVetoException e) {
            return true;
        }
    }

    /** Moves the focus into the frame: to its last focused child, else to its content. */
    public void requestFocusInInternalWindow() {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Focus already inside the frame is left where it is.
        if (focusOwner != null && isAncestorOf(focusOwner)) {
            return;
        }
        // Tries the content pane first, then the frame itself, and calls requestFocus only when
        // both requests are refused.
        if (!contentPane.requestFocusInWindow() && !requestFocusInWindow()) {
            requestFocus();
        }
    }

    /** Takes the frame out of its manager and releases its content. */
    public void dispose() {
        // The frame is removed only when the manager's frame under this key is this one, so
        // another frame with the same key stays.
        if (dockingManager != null && dockingManager.getFrame(key) == this) {
            dockingManager.removeFrame(key);
        }
        contentPane.removeAll();
        dockingManager = null;
    }

    // flags

    public int getAvailableButtons() {
        return availableButtons;
    }

    public void setAvailableButtons(int availableButtons) {
        this.availableButtons = availableButtons;
        refreshTitlePane();
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        refreshTitlePane();
    }

    public boolean isShowGripper() {
        return showGripper;
    }

    public void setShowGripper(boolean showGripper) {
        this.showGripper = showGripper;
    }

    public boolean isDockable() {
        return dockable;
    }

    public void setDockable(boolean dockable) {
        this.dockable = dockable;
        refreshTitlePane();
    }

    public boolean isFloatable() {
        return floatable;
    }

    public void setFloatable(boolean floatable) {
        this.floatable = floatable;
        refreshTitlePane();
    }

    public boolean isAutohidable() {
        return autohidable;
    }

    public void setAutohidable(boolean autohidable) {
        this.autohidable = autohidable;
        refreshTitlePane();
    }

    public boolean isHidable() {
        return hidable;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
        refreshTitlePane();
    }

    public boolean isMaximizable() {
        return maximizable;
    }

    public void setMaximizable(boolean maximizable) {
        this.maximizable = maximizable;
        refreshTitlePane();
    }

    public int getDefaultCloseAction() {
        return defaultCloseAction;
    }

    public void setDefaultCloseAction(int defaultCloseAction) {
        this.defaultCloseAction = defaultCloseAction;
    }

    // sizes

    public int getDockedWidth() {
        return dockedWidth;
    }

    public void setDockedWidth(int dockedWidth) {
        this.dockedWidth = dockedWidth;
    }

    public int getDockedHeight() {
        return dockedHeight;
    }

    public void setDockedHeight(int dockedHeight) {
        this.dockedHeight = dockedHeight;
    }

    public int getAutohideWidth() {
        return autohideWidth;
    }

    public void setAutohideWidth(int autohideWidth) {
        this.autohideWidth = autohideWidth;
    }

    public int getAutohideHeight() {
        return autohideHeight;
    }

    public void setAutohideHeight(int autohideHeight) {
        this.autohideHeight = autohideHeight;
    }

    public Rectangle getUndockedBounds() {
        return undockedBounds;
    }

    public void setUndockedBounds(Rectangle undockedBounds) {
        this.undockedBounds = undockedBounds;
    }

    public boolean isAdjustingBounds() {
        return adjustingBounds;
    }

    public void setAdjustingBounds(boolean adjustingBounds) {
        this.adjustingBounds = adjustingBounds;
    }

    // actions

    public Action getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(Action closeAction) {
        this.closeAction = closeAction;
        refreshTitlePane();
    }

    public Action getFloatingAction() {
        return floatingAction;
    }

    /** Same action; the flag form is what the toolbars' dock button bars call. */
    public Action getFloatingAction(boolean create) {
        // The create flag is ignored here; the action made in the constructor is returned.
        return getFloatingAction();
    }

    public void setFloatingAction(Action floatingAction) {
        this.floatingAction = floatingAction;
        refreshTitlePane();
    }

    public Action getDockableAction() {
        return dockableAction;
    }

    public void setDockableAction(Action dockableAction) {
        this.dockableAction = dockableAction;
    }

    public Action getAutohideAction() {
        return autohideAction;
    }

    public void setAutohideAction(Action autohideAction) {
        this.autohideAction = autohideAction;
        refreshTitlePane();
    }

    public Action getHideAutohideAction() {
        return hideAutohideAction;
    }

    public void setHideAutohideAction(Action hideAutohideAction) {
        this.hideAutohideAction = hideAutohideAction;
        refreshTitlePane();
    }

    public Action getMaximizeAction() {
        return maximizeAction;
    }

    public void setMaximizeAction(Action maximizeAction) {
        this.maximizeAction = maximizeAction;
        refreshTitlePane();
    }

    // mouse

    /** The listener on the title bar: a press activates the frame. */
    public MouseInputListener createDockableFrameMouseInputListener() {
        return new DockableFrameMouseInputHandler(this);
    }

    /** Whether a press at this event may start dragging the frame. */
    protected boolean isDraggingTarget(MouseEvent e) {
        return e.getSource() == titlePane;
    }

    protected Component getDraggingTarget(MouseEvent e) {
        return this;
    }

    // events

    public void addDockableFrameListener(DockableFrameListener listener) {
        listenerList.add(DockableFrameListener.class, listener);
    }

    public void removeDockableFrameListener(DockableFrameListener listener) {
        listenerList.remove(DockableFrameListener.class, listener);
    }

    public DockableFrameListener[] getDockableFrameListeners() {
        return listenerList.getListeners(DockableFrameListener.class);
    }

    /** Tells every frame listener, the most recent first. */
    public void fireDockableFrameEvent(int id) {
        DockableFrameEvent event = new DockableFrameEvent(this, id);
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores class and listener in pairs, so stepping back by two from the
        // end visits the newest listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DockableFrameListener.class) {
                DockableFrameEvents.dispatch((DockableFrameListener) listeners[i + 1], event);
            }
        }
    }

    @Override
    public String toString() {
        return "DockableFrame[" + key + "]";
    }
}
