/*
 * Builds and hosts one viewer screen: a docking layout of toolbars and panels around a central
 * display, placed either in its own frame on a given graphics device or inside the applet window.
 * The constructor assigns a screen id that is unique within the process. init must run next to
 * build the layout and window, initialize the actions manager, create the error notifier and
 * create the always-on-top reset timer. The id keys both the docking profile and the stored
 * layout, which loadLayout and saveLayout move as bytes. The frame, dialog and timer are shared
 * with the task and listener classes in this package, which are handed to
 * GUIUtil.runOnEventThread.
 */
package imageviewer.jobs;

import com.jidesoft.docking.DockableHolderPanel;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.ScreenActionsManager;
import imageviewer.display.DisplayListener;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.error.ErrorDialogNotifier;
import imageviewer.rebranding.RebrandingManager;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.PanelLayout;
import imageviewer.thumbnail.ThumbnailPanel2;
import imageviewer.tool.measure.ToolOptionsContainer;
import imageviewer.toolbar.CustomToolbarPanel;
import imageviewer.toolbar.ImageManipToolbar;
import imageviewer.toolbar.PatientStudiesToolbar;
import imageviewer.toolbar.ReportingToolbarPanel;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ScreenPanel extends DockableHolderPanel {
    /**
     * Guards instanceCount so that panels built at the same time still get distinct ids.
     */
    private static final Object counterLock = new Object();
    /**
     * Next screen id. Ids start at 0, grow by one for each panel built and are never reused.
     */
    private static int instanceCount = 0;

    private ImageViewer imageViewer;
    private GraphicsConfiguration graphicsConfig = null;
    /**
     * Set only by setupWindow when the screen gets its own frame; null when the screen is embedded
     * in the applet window. The package's task and listener classes read it directly.
     */
    JFrame frame = null;
    private int screenIndex = 0;
    private int screenId = 0;
    /**
     * When false, no panels are built, the docking layout is reset to default and the screen
     * always gets its own frame.
     */
    private boolean dockable = true;
    /**
     * One-shot timer created in init. It is null before init runs, which is why
     * restartAlwaysOnTopTimer checks it.
     */
    private Timer alwaysOnTopTimer = null;
    /**
     * Current warning dialog, shared with CloseDialogTask and NothingToLoadTask, which dispose it
     * and set it back to null.
     */
    JDialog dialog = null;
    private DisplayListener displayListener = null;

    private ScreenWindowListener windowListener = null;
    private ErrorDialogNotifier loader = null;

    private ThumbnailPanel2 navigationPanel = null;
    private ScreenDisplayPanel displayPanel;
    private PatientStudiesToolbar sidebarPanel = null;
    private ReportingToolbarPanel thumbnailPanel = null;
    private ImageManipToolbar infoPanel = null;
    private CustomToolbarPanel optionalPanel = null;
    private ToolOptionsContainer logPanel = null;
    private ViewerJobsPanel layoutPanel = null;
    private ScreenActionsManager actionsManager;

    /**
     * Only records the arguments and takes an id; the UI is built later by init. Example: the
     * third panel built in a process gets screenId 2, while screenIndex is whatever the caller
     * passes.
     */
    public ScreenPanel(ImageViewer imageViewer, GraphicsConfiguration graphicsConfig, boolean dockable, int screenIndex) {
        synchronized (ScreenPanel.counterLock) {
            this.screenId = ScreenPanel.instanceCount;
            ++ScreenPanel.instanceCount;
        }
        this.imageViewer = imageViewer;
        this.graphicsConfig = graphicsConfig;
        this.dockable = dockable;
        this.screenIndex = screenIndex;
        this.actionsManager = new ScreenActionsManager(this.imageViewer, this);
    }

    /**
     * Must be called once after construction. Until it runs, frame, loader and the timer are all
     * null.
     */
    public void init() {
        setupDockingLayout();
        actionsManager.initialize();
        loader = new ErrorDialogNotifier(this);
        AlwaysOnTopResetListener resetListener = new AlwaysOnTopResetListener(this);
        // After each restart it fires once, 500 ms later, and clears always-on-top, so a raised
        // frame stays pinned only briefly.
        alwaysOnTopTimer = new Timer(500, resetListener);
        alwaysOnTopTimer.setRepeats(false);
    }

    /**
     * Frees the thumbnail panel and detaches the display. Both are null for a non-dockable screen,
     * hence the checks. The frame is released separately by disposeFrame.
     */
    public void release() {
        if (navigationPanel != null) {
            navigationPanel.dispose();
        }
        if (displayPanel != null) {
            displayPanel.detach();
        }
    }

    private void setupDockingLayout() {
        configureDockingManager();
        if (dockable) {
            displayPanel = new ScreenDisplayPanel(imageViewer, this);
            navigationPanel = new ThumbnailPanel2(imageViewer, this);
            navigationPanel.initialize();
            sidebarPanel = new PatientStudiesToolbar(imageViewer, this);
            thumbnailPanel = new ReportingToolbarPanel(imageViewer, this);
            infoPanel = new ImageManipToolbar(imageViewer, this);
            // The custom toolbar exists only when the server reports at least one display set;
            // later steps check it for null.
            if (ServerSettings.getInstance().getDisplaySetCount() > 0)
                optionalPanel = new CustomToolbarPanel(imageViewer, this);
            logPanel = new ToolOptionsContainer(imageViewer, this);
            layoutPanel = new ViewerJobsPanel(imageViewer, this);
            // Opens the docking manager's layout-loading phase before the frames are registered
            // and the saved layout is applied.
            getDockingManager().beginLoadLayoutData();
            getDockingManager().addFrame(sidebarPanel.getDockableFrame());
            getDockingManager().addFrame(infoPanel.getDockableFrame());
            // The reporting toolbar is registered with the docking manager only when it reports
            // that it can be hidden.
            if (thumbnailPanel.isHideable()) {
                getDockingManager().addFrame(thumbnailPanel.getDockableFrame());
            }
            if (optionalPanel != null) {
                getDockingManager().addFrame(optionalPanel.getDockableFrame());
            }
            getDockingManager().addFrame(navigationPanel.createDockableFrame());
            getDockingManager().addFrame(logPanel.createFrame());
            getDockingManager().addFrame(layoutPanel.createDockableFrame());
            // The display panel fills the centre of the workspace, and the docked frames are
            // arranged around it.
            getDockingManager().getWorkspace().add(displayPanel, "Center");
            sidebarPanel.getDockableFrame().setShowTitleBar(false);
            thumbnailPanel.getDockableFrame().setShowTitleBar(false);
            infoPanel.getDockableFrame().setShowTitleBar(false);
            if (optionalPanel != null) {
                optionalPanel.getDockableFrame().setShowTitleBar(false);
            }
            // Applies this screen's stored layout; when none is stored, loadLayout falls back to
            // the default arrangement.
            loadLayout(ClientSettings.getInstance().findViewerPanel(screenId));
            // Toolbars follow the toolbars-dockable user setting for both docking and auto-hide.
            // The panels below follow the panels-dockable setting for docking only.
            sidebarPanel.getDockableFrame().setDockable(UserSettings.getInstance().isToolbarsDockable());
            sidebarPanel.getDockableFrame().setAutohidable(UserSettings.getInstance().isToolbarsDockable());
            infoPanel.getDockableFrame().setDockable(UserSettings.getInstance().isToolbarsDockable());
            infoPanel.getDockableFrame().setAutohidable(UserSettings.getInstance().isToolbarsDockable());
            thumbnailPanel.getDockableFrame().setDockable(UserSettings.getInstance().isToolbarsDockable());
            thumbnailPanel.getDockableFrame().setAutohidable(UserSettings.getInstance().isToolbarsDockable());
            if (optionalPanel != null) {
                optionalPanel.getDockableFrame().setDockable(UserSettings.getInstance().isToolbarsDockable());
                optionalPanel.getDockableFrame().setAutohidable(UserSettings.getInstance().isToolbarsDockable());
            }
            navigationPanel.getDockableFrame().setDockable(UserSettings.getInstance().isPanelsDockable());
            logPanel.getFrame().setDockable(UserSettings.getInstance().isPanelsDockable());
            layoutPanel.getDockableFrame().setDockable(UserSettings.getInstance().isPanelsDockable());
            // Attached only after every frame is registered and the layout is applied.
            displayPanel.attach();
        } else {
            // A non-dockable screen builds no panels and only resets the docking manager to its
            // default layout.
            getDockingManager().beginLoadLayoutData();
            getDockingManager().resetToDefault();
        }
        // Runs for both kinds of screen, either creating the frame or hooking into the applet.
        setupWindow();
    }

    private void configureDockingManager() {
        // Example: screen id 2 gives the key ViewerScreenPanel.2.DockingManager, so each screen
        // keeps its own docking profile.
        String profileKey = "ViewerScreenPanel." + screenId + ".DockingManager";
        getDockingManager().setProfileKey(profileKey);
        getDockingManager().setXmlFormat(false);
        getDockingManager().setShowGripper(true);
        getDockingManager().setShowWorkspace(true);
        getDockingManager().setOutlineMode(3);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setTabbedPaneCustomizer(new DockTabPlacementCustomizer(this));
        getDockingManager().getWorkspace().setOpaque(true);
        getDockingManager().getWorkspace().setBackground(Color.DARK_GRAY);
    }

    private void setupWindow() {
        // Own top-level frame per screen, unless this dockable panel lives inside the applet's window
        if (UserSettings.getInstance().useSeparateFrames || !dockable || !imageViewer.isApplet) {
            if (RebrandingManager.getInstance().isLoaded()) {
                // The title shows a one-based screen number: index 0 gives [Screen 1].
                frame = new JFrame(RebrandingManager.getInstance().getDescriptorValue("appName") + " [Screen " + (getScreenIndex() + 1) + "]", graphicsConfig);
            }
            else {
                frame = new JFrame("LocalEye Viewer [Screen " + (getScreenIndex() + 1) + "]", graphicsConfig);
            }
            Image image = null;
            // A rebranded icon file that is missing or fails to load leaves the icon null. Without
            // rebranding, the SVG logo is drawn into a 16 by 16 image.
            if (RebrandingManager.getInstance().isLoaded()) {
                File iconFile = RebrandingManager.getInstance().getFile(RebrandingManager.getInstance().getDescriptorValue("mainWinIconImage"));
                if (iconFile.exists()) {
                    try {
                        image = new ImageIcon(iconFile.toURI().toURL()).getImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        image = null;
                    }
                }
            } else {
                SVGIcon icon = GUIUtil.loadSvgIcon("Logo.svg");
                icon.setPreferredSize(new Dimension(16, 16));
                // Type 2 is BufferedImage.TYPE_INT_ARGB, which keeps the logo's transparency.
                BufferedImage bufferedIcon = new BufferedImage(16, 16, 2);
                Graphics2D g2d = bufferedIcon.createGraphics();
                icon.paintIcon(null, g2d, 0, 0);
                g2d.dispose();
                image = bufferedIcon;
            }
            frame.setIconImage(image);
            // 0 is WindowConstants.DO_NOTHING_ON_CLOSE; closing is left to ScreenWindowListener,
            // which can cancel it.
            frame.setDefaultCloseOperation(0);
            // The frame covers the whole device of this screen's graphics configuration, with a
            // minimum of 800 by 600. For example, bounds (1920, 0, 1920, 1080) put it full size on
            // a second monitor.
            Rectangle bounds = graphicsConfig.getBounds();
            frame.setMinimumSize(new Dimension(800, 600));
            frame.setPreferredSize(new Dimension(bounds.width, bounds.height));
            frame.setSize(new Dimension(bounds.width, bounds.height));
            frame.setBounds(bounds);
            frame.setLayout(new BorderLayout());
            frame.add(this, "Center");
            // Removes any ScreenWindowListener already on the frame, so the one created below is
            // the only one handling its window and component events.
            WindowListener[] windowListeners = frame.getWindowListeners();
            for (int i = 0; i < windowListeners.length; ++i) {
                if (windowListeners[i] instanceof ScreenWindowListener) {
                    frame.removeWindowListener(windowListeners[i]);
                }
            }
            ComponentListener[] componentListeners = frame.getComponentListeners();
            for (int j = 0; j < componentListeners.length; ++j) {
                if (componentListeners[j] instanceof ScreenWindowListener) {
                    frame.removeComponentListener(componentListeners[j]);
                }
            }
            windowListener = new ScreenWindowListener(imageViewer, this, frame);
            frame.addWindowListener(windowListener);
            frame.addComponentListener(windowListener);
            // When verifyOnConnect is set and an applet is present, the applet's own window is
            // hidden once the screen has its own frame.
            if (ServerSettings.getInstance().verifyOnConnect && imageViewer.applet != null) {
                Window window = SwingUtilities.getWindowAncestor(imageViewer.applet);
                if (window != null) {
                    window.setVisible(false);
                }
            }
        }
        else {
            // In the embedded case, the applet's window, if it is a JFrame, is made resizable and
            // maximized; 6 is Frame.MAXIMIZED_BOTH.
            if (ServerSettings.getInstance().verifyOnConnect && imageViewer.applet != null) {
                Window window = SwingUtilities.getWindowAncestor(imageViewer.applet);
                if (window != null && window instanceof JFrame) {
                    ((JFrame)window).setResizable(true);
                    ((JFrame)window).setExtendedState(6);
                }
            }
            // Replaces any earlier ScreenWindowListener on the applet so repeated setup does not
            // stack listeners. This listener has no frame, and only component events reach it
            // here.
            ComponentListener[] componentListeners = imageViewer.applet.getComponentListeners();
            for (int j = 0; j < componentListeners.length; ++j) {
                if (componentListeners[j] instanceof ScreenWindowListener) {
                    imageViewer.applet.removeComponentListener(componentListeners[j]);
                }
            }
            windowListener = new ScreenWindowListener(imageViewer, this, null);
            imageViewer.applet.addComponentListener(windowListener);
        }
    }

    /**
     * A null holder, null data or an empty array all reset to the default layout. Load errors are
     * printed and swallowed, leaving whatever the docking manager had already applied.
     */
    public void loadLayout(PanelLayout layoutData) {
        if (layoutData == null || layoutData.getLayoutData() == null || layoutData.getLayoutData().length == 0) {
            getDockingManager().resetToDefault();
            return;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(layoutData.getLayoutData());
            getDockingManager().loadLayoutFrom(bais);
            bais.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the holder with this screen's id and stores the serialized layout. If serialization
     * fails the data is null, which loadLayout later treats as a request for the default layout.
     */
    public void saveLayout(PanelLayout layoutData) {
        layoutData.setPanelId(screenId);
        layoutData.setLayoutData(serializeLayout());
    }

    /**
     * Returns null when saving the layout throws.
     */
    private byte[] serializeLayout() {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            getDockingManager().saveLayoutTo(baos);
            baos.close();
            data = baos.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public ScreenActionsManager getActionsManager() {
        return actionsManager;
    }

    public boolean isDockable() {
        return dockable;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public int getScreenId() {
        return screenId;
    }

    public ScreenDisplayPanel getDisplayPanel() {
        return displayPanel;
    }

    public ViewerJobsPanel getMainPanel() {
        return layoutPanel;
    }

    public ThumbnailPanel2 getNavigationPanel() {
        return navigationPanel;
    }

    /**
     * Only a frame created by setupWindow is disposed; an embedded screen is left alone.
     */
    public void disposeFrame() {
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * Falls back to the applet's window when the screen is embedded, and returns null when neither
     * exists.
     */
    public Frame getOwnerFrame() {
        if (frame != null) {
            return frame;
        }
        if (imageViewer.isApplet && imageViewer.applet != null) {
            return (Frame)SwingUtilities.getWindowAncestor(imageViewer.applet);
        }
        return null;
    }

    /**
     * Hands the raise to BringFrameToFrontTask through GUIUtil.runOnEventThread.
     */
    public void bringFrameOnTop() {
        LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - START");
        GUIUtil.runOnEventThread(new BringFrameToFrontTask(this), false);
        LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - END");
    }

    /**
     * Called by BringFrameToFrontTask after it pins the frame. Restarting moves the reset to 500
     * ms after the latest raise.
     */
    public void restartAlwaysOnTopTimer() {
        if (alwaysOnTopTimer != null) {
            alwaysOnTopTimer.restart();
        }
    }

    @Override
    public GraphicsConfiguration getGraphicsConfiguration() {
        return graphicsConfig;
    }

    public ErrorDialogNotifier getLoader() {
        return loader;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Only asks the display listener to leave full screen, and does nothing until
     * setDisplayListener has been called with a non-null listener.
     */
    public void notifyDisplay() {
        if (displayListener != null) {
            displayListener.exitFullScreen();
        }
    }

    /**
     * Disposal goes through CloseDialogTask, which checks for a null dialog.
     */
    public void closeDialog() {
        GUIUtil.runOnEventThread(new CloseDialogTask(this), false);
    }

    /**
     * NothingToLoadTask replaces any open dialog with the warning.
     */
    public void showNothingToLoadWarning() {
        GUIUtil.runOnEventThread(new NothingToLoadTask(this), false);
    }
}
