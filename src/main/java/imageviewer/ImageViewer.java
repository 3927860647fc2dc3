package imageviewer;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.background.PeriodicSender;
import imageviewer.background.PrefetchThread;
import imageviewer.background.RetrieveManager;
import imageviewer.background.ScheduledRetriever;
import imageviewer.background2.AliveTimeWriter;
import imageviewer.background2.BackgroundImageDecoder;
import imageviewer.background2.StartupNotifier;
import imageviewer.background2.ViewerFoldersPurger;
import imageviewer.commands.ExportCommands;
import imageviewer.commands.ImageCommands;
import imageviewer.commands.ImageNavigator;
import imageviewer.commands.LoadMenuActions;
import imageviewer.commands.PrintCommands;
import imageviewer.commands.ReportCommands;
import imageviewer.commands.ViewerGenericCommandsManager;
import imageviewer.commands.actions.ViewerAction;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.display.ImagingGUIManager;
import imageviewer.jobs.PatientsStudiesPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.listeners.WeakListenerRegistry;
import imageviewer.loader.DicomLoader;
import imageviewer.render.EmptyImageProvider;
import imageviewer.render.StreamFileLoader;
import imageviewer.rebranding.RebrandingManager;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.LicenseInfo;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.SettingsListener;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.SharingClient;
import imageviewer.tool.ToolManager;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.LookAndFeelInstaller;
import imageviewer.utility.StartupConfigLoader;

import elrono.AppSettings;
import elrono.cadmarker.CadMarker;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.net.Strings;
import elrono.platform.NioSupport;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The main controller of the image viewer: it builds the command sets, the viewers
 * and the background services.
 */
public class ImageViewer {

    // Optional applet instance
    public JApplet applet = null;

    // Whether this instance is running as an applet or not
    public boolean isApplet = false;

    // Main application instance
    public LocalEye localEye = null;

    private WeakListenerRegistry statusHolder;

    // Command sets
    private ViewerGenericCommandsManager viewCommands;
    private PrintCommands toolCommands;
    private ExportCommands commandSet;
    private ReportCommands helpCommands;
    private LoadMenuActions editCommands;
    private ImageCommands windowCommands;
    private ImageNavigator navigationCommands;

    // Manager of all the available actions
    private ViewerActionsManager actionsManager;

    // The application controller
    private WorkerObserver controller;

    // Generic manager for the layout
    private ToolManager layoutManager;

    // The scheduled retriever
    private ScheduledRetriever displayManager;

    // The panel of the GUI
    private ImagingGUIManager displayPanel = null;

    // The collection of viewers, one for each used display
    private ArrayList viewers = new ArrayList();

    // Current find frame
    PatientsStudiesPanel findFrame = null;

    // The background retrieve manager
    private RetrieveManager startupTask;

    // The periodic sender
    private PeriodicSender pendingHandler = null;

    // The thread handling the prefetching of images
    private PrefetchThread statusHandler = null;

    // The housekeeping of the client
    private ViewerFoldersPurger imageCache = null;

    // The main window
    private DicomLoader mainWindow = null;

    // Alive time manager
    AliveTimeWriter tempFileManager = null;

    // Background image decoder
    public BackgroundImageDecoder ioManager = null;

    // The settings/session listener
    private SettingsListener sessionManager = null;

    // Flag indicating if the application has been initialized
    private boolean initialized = false;

    // Application startup time, in milliseconds since 1970
    private static long startTime = 0;

    // Static ImageViewer reference
    private static ImageViewer instance = null;

    static {
        initStartTime();
    }

    // Create the viewer
    public ImageViewer(LocalEye localEye) {
        // Set the parent from which this instance was instantiated
        this.localEye = localEye;

        instance = this;
    }

    // Return viewer instance
    public static ImageViewer getInstance() {
        return instance;
    }

    // Initialize and start the viewer
    public void start(StreamFileLoader viewerConfig) {
        // Stays false if start() returns early; it is set to true further down only for a
        // non-applet run whose startup configuration loaded.
        ServerSettings.getInstance().verifyOnConnect = false;
        // Read the license file
        try {
            // getJarDirectory() returns "" when the jar cannot be located, so the license is then
            // looked up relative to the working directory. Any failure in this block is swallowed
            // and startup continues without setting either serial number.
            String licenseFile = localEye.getJarDirectory() + "License.xml";
            LicenseInfo licenseInfo = new LicenseInfo();
            licenseInfo.load(new File(licenseFile));
            DemoLicense.setSerialNumber(licenseInfo.getSerialNumber());
            // Joined with an underscore, e.g. generating app "X" and version "2.1" give "X_2.1".
            SharingClient.setSerialNumber(licenseInfo.getGeneratingApp() + "_" + licenseInfo.getGeneratingAppVer());
        } catch (Exception e) {
        }

        // Initialize the viewer look and feel
        LookAndFeelInstaller.install();

        // Reset expiring warning count
        DemoLicense.resetWarningCount();

        // Setup the session data
        new ViewerSession(this);

        // Set the viewer configuration as loaded by the properties file
        ViewerSession.getInstance().viewerConfig = viewerConfig;

        UserSettings settings = new UserSettings(this);
        // Depends on viewerConfig having been assigned to the session just above.
        ServiceLocator.setResources(ViewerSession.getInstance().viewerConfig);
        ServiceLocator.setDicomReader(new EmptyImageProvider(this));

        // Apply default overlays
        settings.applyDefaultOverlays();

        // Setup the layout manager
        layoutManager = new ToolManager(this);

        // Setup the action listeners
        actionsManager = new ViewerActionsManager(this);
        // Each command set receives this instance; their getters return null until start() has
        // reached this point.
        viewCommands = new ViewerGenericCommandsManager(this);
        toolCommands = new PrintCommands(this);
        commandSet = new ExportCommands(this);
        helpCommands = new ReportCommands(this);
        editCommands = new LoadMenuActions(this);
        windowCommands = new ImageCommands(this);
        navigationCommands = new ImageNavigator(this);

        // Controller
        controller = new WorkerObserver(this);

        // Main screen interface
        displayPanel = new ImagingGUIManager(this);

        // Scheduled retriever
        displayManager = new ScheduledRetriever(this, ViewerSession.getInstance().getCache());

        // Background retrieve manager
        startupTask = new RetrieveManager(this);

        // Setup the status holder
        statusHolder = new WeakListenerRegistry();

        AppSettings.getInstance().setImplementationVersionName("LOCALEYE");
        AppSettings.getInstance().setImplementationClassUid("1.3.6.1.4.1.18047.1.10");

        AppSettings.getInstance().setAeTitle("LOCALEYE");
        // Provisional root, replaced once the JRE check passes, so it stays in effect only if
        // start() stops before that.
        AppSettings.getInstance().setUidRoot("1.3.6.1.4.1.18047.1.10.1");

        // Load the startup configuration
        StartupConfigLoader settingsLoader = new StartupConfigLoader(this);
        // On false, start() returns here, leaving verifyOnConnect false and sessionManager,
        // mainWindow and ioManager null.
        boolean configLoaded = settingsLoader.load();

        // Stop if the configuration could not be loaded
        if (configLoaded == false) {
            return;
        }

        Strings.setBaseUrl((URL) null);
        // Read after the startup configuration has loaded.
        Strings.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);

        // If we are running as an application, we consider the settings loaded
        if (isApplet == false) {
            // For an applet, settingsLoaded stays false until loadSettings() succeeds;
            // selectScreen(), setupViewers() and closeAllViewers() use that to decide whether the
            // viewer is docked in the applet.
            ServerSettings.getInstance().verifyOnConnect = true;
            UserSettings.getInstance().settingsLoaded = true;
        }

        // The viewers list is still empty here, so the warning has no viewer to attach to.
        // Declining stops startup.
        if (checkJreVersion() == false) {
            return;
        }

        // The serial number is appended with no separator, e.g. serial "42" gives
        // "1.3.6.1.4.1.18047.1.6.142".
        AppSettings.getInstance().setUidRoot("1.3.6.1.4.1.18047.1.6.1" + DemoLicense.getSerialNumber());
        AppSettings.getInstance().setStorageDirectory(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());

        // Load the user settings
        loadSettings();

        // Setup the decoding options
        AppSettings.getInstance().setPreDecodeJpeg(UserSettings.getInstance().backgroundDecodeJpegLossy);
        // These decoding flags are copied from UserSettings after loadSettings() above reads
        // Settings.xml.
        AppSettings.getInstance().setPreDecodeJpegLossless(UserSettings.getInstance().backgroundDecodeJpegLossless);
        AppSettings.getInstance().setPreDecodeJpegLs(UserSettings.getInstance().backgroundDecodeJpegLs);
        AppSettings.getInstance().setPreDecodeJpeg2000(UserSettings.getInstance().backgroundDecodeJpeg2000);
        AppSettings.getInstance().setPreDecodeDeflate(UserSettings.getInstance().backgroundDecodeNative);
        AppSettings.getInstance().setPreDecodeRle(UserSettings.getInstance().backgroundDecodeRle);

        // Same six formats as the pre-decode flags above, in the same order.
        AppSettings.getInstance().setCacheDecodedJpeg(UserSettings.getInstance().useRawFilesWithJpegLossy);
        AppSettings.getInstance().setCacheDecodedJpegLossless(UserSettings.getInstance().useRawFilesWithJpegLossless);
        AppSettings.getInstance().setCacheDecodedJpegLs(UserSettings.getInstance().useRawFilesWithJpegLs);
        AppSettings.getInstance().setCacheDecodedJpeg2000(UserSettings.getInstance().useRawFilesWithJpeg2000);
        AppSettings.getInstance().setCacheDecodedDeflate(UserSettings.getInstance().useRawFilesWithNative);
        AppSettings.getInstance().setCacheDecodedRle(UserSettings.getInstance().useRawFilesWithRle);
        AppSettings.getInstance().setDecoderThreads(UserSettings.getInstance().decoderThreadCount);

        // Load customer file
        try {
            // A failure here is only logged; startup continues.
            ClientSettings.getInstance().loadUserFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The worklist prefetch and its periodic filter; made before the session manager, whose
        // refresh hands them their settings, and started below with the purger
        statusHandler = new PrefetchThread(this, ViewerSession.getInstance().getOptions());
        pendingHandler = new PeriodicSender(ViewerSession.getInstance().getOptions());

        // Setup the session manager
        sessionManager = new SettingsListener(this);
        sessionManager.refresh();

        // Update the view series split criteria
        AppSettings.getInstance().getSeriesSplitSettings().copyFrom(UserSettings.getInstance().getViewSeriesSplitCriteria());

        // Make sure all actions have corresponding buttons
        actionsManager.initialize();

        // initialize the layout manager
        layoutManager.initialize();

        // Setup the IO manager
        setupImageIO();

        // Initialize the proper screens to use for our content
        selectScreen();

        // Apply rebranding
        if (RebrandingManager.getInstance().loadRebranding()) {
            System.out.println("Rebranding OK.");
        } else {
            System.out.println("No rebranding or rebranding FAILED.");
        }

        // Initialize the tag dictionary
        ServiceLocator.getTagDictionary().initialize();
        // The custom tag dictionary is applied on top of the initialized one, using settings
        // already loaded.
        ServiceLocator.getTagDictionary().setCacheSizeMb(UserSettings.getInstance().tileCacheSizeMegabytes);

        // Update the report command states
        helpCommands.updateActionStates();

        // Initialize the main frame
        mainWindow = new DicomLoader(this);

        // Initialize the GUI
        initUi();

        // Set the viewer as ready
        ViewerSession.getInstance().ready = true;

        // Register the main frame
        getController().register(mainWindow);
        // The frame is registered with the controller before it is activated.
        mainWindow.start();

        // Register the display manager
        displayManager.register();

        // Register the background retrieve manager
        startupTask.register();

        // Bring all the frames at the top
        viewCommands.bringAllFramesToFront();

        // Run the actions specified in the customizer
        runStartupActions();

        // The local startupTask shadows the RetrieveManager field of the same name; the field is
        // not touched here.
        try {
            // Execute the background task
            StartupBackgroundHelper startupTask = new StartupBackgroundHelper(this);
            startupTask.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Startup is not aborted: the purger, decoder and notifier below are still launched.
            ViewerSession.getInstance().closing = true;
        }

        // Enable cache management
        imageCache = new ViewerFoldersPurger();
        imageCache.start();

        // Keep this viewer's cache folder marked alive, so other viewers' purgers leave it
        tempFileManager = new AliveTimeWriter();
        new Thread(tempFileManager, "AliveTimeWriter").start();

        // Start the worklist prefetch and the periodic filter
        statusHandler.start();
        new Thread(pendingHandler, "PeriodicSender").start();

        // Start the background image decoder
        if (UserSettings.getInstance().backgroundDecodeJpegLossy || UserSettings.getInstance().backgroundDecodeJpegLossless
                || UserSettings.getInstance().backgroundDecodeJpegLs || UserSettings.getInstance().backgroundDecodeJpeg2000
                || UserSettings.getInstance().backgroundDecodeNative || UserSettings.getInstance().backgroundDecodeRle) {
            // Created only when at least one pre-decode flag is set; otherwise ioManager stays
            // null, so callers must check it.
            ioManager = new BackgroundImageDecoder(this);
            ioManager.start();
        }

        // Notify that the application has been started
        StartupNotifier startupNotifier = new StartupNotifier();
        startupNotifier.start();
    }

    /**
     * Store the start time of the program
     */
    private static void initStartTime() {
        // Zero means unset, so repeated calls keep the first recorded time, taken when the class
        // is loaded.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * This method is called by the frame when the user wants to close the viewer
     */
    public void closeViewer() {
        ServerSettings.getInstance();

        // Close the session
        ExitHandler exitHandler = new ExitHandler(this);

        // Closing runs on its own thread, so this method returns at once without blocking the
        // caller.
        Thread closingThread = new Thread(exitHandler, "ViewerClosingThread");
        closingThread.setPriority(Thread.NORM_PRIORITY);
        closingThread.start();
    }

    public WeakListenerRegistry getStatusHolder() {
        return statusHolder;
    }

    public ImagingGUIManager getDisplayPanel() {
        return displayPanel;
    }

    public ScheduledRetriever getDisplayManager() {
        return displayManager;
    }

    public ViewerGenericCommandsManager getViewCommands() {
        return viewCommands;
    }

    public PrintCommands getToolCommands() {
        return toolCommands;
    }

    public ReportCommands getHelpCommands() {
        return helpCommands;
    }

    public LoadMenuActions getEditCommands() {
        return editCommands;
    }

    public ExportCommands getCommandSet() {
        return commandSet;
    }

    public ImageCommands getWindowCommands() {
        return windowCommands;
    }

    public ImageNavigator getNavigationCommands() {
        return navigationCommands;
    }

    public ViewerActionsManager getActionsManager() {
        return actionsManager;
    }

    public WorkerObserver getController() {
        return controller;
    }

    public ToolManager getLayoutManager() {
        return layoutManager;
    }

    // Return the folder associated with the non DICOM files
    public String getNonDicomDirectory() {
        // Set the nonDICOM directory location, either from the settings if it
        // has been set, or from a fixed location
        if (UserSettings.getInstance().nonDicomFolderPath.length() > 0) {
            // length() is called directly, so the setting must not be null. A non-empty value
            // always wins over the search below.
            return UserSettings.getInstance().nonDicomFolderPath;
        } else {
            // Walks up from the jar folder, e.g. "/opt/app/" checks /opt/app/NONDICOM, then
            // /opt/NONDICOM, then /NONDICOM. With an empty jar directory only the working
            // directory is checked, because File("") has no parent.
            File main = new File(localEye.getJarDirectory());
            File nonDicomDir = null;

            // Search the non DICOM directory up in the chain
            while ((main != null) && (nonDicomDir == null)) {
                nonDicomDir = new File(main.getAbsolutePath() + "/NONDICOM");

                if ((nonDicomDir == null) || !nonDicomDir.exists() || !nonDicomDir.isDirectory()) {
                    nonDicomDir = null;
                    main = main.getParentFile();
                }
            }

            if (nonDicomDir != null) {
                return nonDicomDir.getAbsolutePath();
            } else {
                // An empty string means no NONDICOM folder was found.
                return "";
            }
        }
    }

    // Write the alive time and set up the ImageIO cache directory
    private void setupImageIO() {
        AliveTimeWriter.writeAliveTime(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());

        // The folder is created if missing, under the local storage path.
        File cachedDir = new File(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath() + "/ImageIOTemp");

        if (!cachedDir.exists()) {
            cachedDir.mkdirs();
        }

        ImageIO.setCacheDirectory(cachedDir);

        // With the cache disabled, ImageIO buffers streams in memory and consults the cache
        // directory only if caching is later enabled.
        ImageIO.setUseCache(false);
    }

    public void selectScreen() {
        // When running as an applet without loaded settings, use the screen hosting the applet
        if (isApplet && (UserSettings.getInstance().settingsLoaded == false)) {
            // Requires applet to be non-null. The first screen matching the applet's configuration
            // becomes the only main-window device; with no match the setting is left unchanged.
            int screens = GUIUtil.getScreenCount();

            for (int i = 0; i < screens; i++) {
                GraphicsConfiguration gc = GUIUtil.getScreenConfiguration(i);

                if (applet.getGraphicsConfiguration().equals(gc)) {
                    int[] devices = new int[] { i };
                    ClientSettings.getInstance().setMainWinDevIndexes(devices);
                    break;
                }
            }
        }
    }

    // Start the user interface and eventually initialize the multi screen setup
    private void setupViewers() {
        int screens = GUIUtil.getScreenCount();

        System.out.println("Detected " + screens + " screens");

        boolean primaryOnScreen = false;

        // Setup the main and optional screen viewers
        for (int i = 0; i < screens; i++) {
            GraphicsConfiguration gc = GUIUtil.getScreenConfiguration(i);
            ScreenPanel viewer = null;

            // The main-window selection takes precedence over find or report selections on the
            // same screen. A screen with no selection gets no viewer.
            if (ClientSettings.getInstance().isMainWinDevSelected(i)) {
                primaryOnScreen = true;

                viewer = new ScreenPanel(this, gc, true, i);
                viewer.init();
            } else if (ClientSettings.getInstance().isFindWinDevSelected(i) || ClientSettings.getInstance().isRepWinsDevSelected(i)) {
                viewer = new ScreenPanel(this, gc, false, i);
                viewer.init();
            }

            if (viewer != null) {
                viewers.add(viewer);
            }
        }

        // Add the default screen if necessary
        if (primaryOnScreen == false) {
            // Guarantees at least one main viewer by falling back to screen 0.
            GraphicsConfiguration gc = GUIUtil.getScreenConfiguration(0);
            ScreenPanel defaultViewer = new ScreenPanel(this, gc, true, 0);
            defaultViewer.init();
            viewers.add(defaultViewer);
        }

        for (int i = 0; i < viewers.size(); i++) {
            ScreenPanel viewer = (ScreenPanel) viewers.get(i);

            if (viewer != null) {
                // Separately manage the dockable viewer
                if (viewer.isDockable() && isApplet && (UserSettings.getInstance().settingsLoaded == false) && (applet != null)) {
                    applet.getContentPane().setLayout(new BorderLayout(0, 0));
                    applet.getContentPane().add(viewer, BorderLayout.CENTER);
                } else if (viewer.getOwnerFrame() != null) {
                    // Assign the viewer
                    GraphicsConfiguration gc = viewer.getOwnerFrame().getGraphicsConfiguration();

                    // Display the frame
                    viewer.getOwnerFrame().setVisible(true);

                    gc = viewer.getOwnerFrame().getGraphicsConfiguration();

                    // Maximize the frame unless disabled for this platform
                    if (!NioSupport.isMaximizeDisabled()) {
                        // Maximized only after the frame is visible.
                        viewer.getOwnerFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                    }
                }
            }
        }
    }

    // Dispose the viewers used on multi screen environment
    final void closeAllViewers() {
        // Remove any component on the applet content pane
        if ((isApplet == true) && (UserSettings.getInstance().settingsLoaded == false) && (applet != null)) {
            // Remove all the components within the extended applet
            applet.getContentPane().removeAll();
            // Revalidated so the emptied content pane is laid out again.
            applet.getContentPane().revalidate();
        }

        if (viewers != null) {
            for (int i = 0; i < viewers.size(); i++) {
                if (((ScreenPanel) viewers.get(i)).getOwnerFrame() != null) {
                    ((ScreenPanel) viewers.get(i)).disposeFrame();
                }

                // A failing release is logged per viewer so that the remaining viewers are still
                // released before the list is cleared.
                try {
                    ((ScreenPanel) viewers.get(i)).release();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            viewers.clear();
        }
    }

    public int getViewerCount() {
        return viewers.size();
    }

    // Return the primary viewer that'll host command's output
    public ScreenPanel getPrimaryViewer() {
        // The first dockable viewer in list order; null before setupViewers() has run or when none
        // is dockable.
        for (int i = 0; i < viewers.size(); i++) {
            if (((ScreenPanel) viewers.get(i)).isDockable() == true) {
                return (ScreenPanel) viewers.get(i);
            }
        }

        return null;
    }

    public ScreenPanel findViewerByConfiguration(GraphicsConfiguration gc) {
        if (gc != null) {
            for (int i = 0; i < viewers.size(); i++) {
                if (((ScreenPanel) viewers.get(i)).getGraphicsConfiguration().equals(gc)) {
                    return (ScreenPanel) viewers.get(i);
                }
            }
        }

        return null;
    }

    public ScreenPanel findViewerByScreenId(int screenId) {
        for (int i = 0; i < viewers.size(); i++) {
            if (((ScreenPanel) viewers.get(i)).getScreenId() == screenId) {
                return (ScreenPanel) viewers.get(i);
            }
        }

        return null;
    }

    // Return the i-th viewer
    public ScreenPanel getViewerAt(int index) {
        // A negative index reaches ArrayList.get() and throws.
        if (index < viewers.size()) {
            return (ScreenPanel) viewers.get(index);
        }

        return null;
    }

    public ScreenPanel getFocusedViewer() {
        // With no active window this is null, nothing matches, and the primary viewer is returned.
        Window mainWin = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

        for (int i = 0; i < viewers.size(); i++) {
            if ((SwingUtilities.isDescendingFrom((Component) viewers.get(i), mainWin) == true) && (((ScreenPanel) viewers.get(i)).isDockable() == true)) {
                return (ScreenPanel) viewers.get(i);
            }
        }

        return getPrimaryViewer();
    }

    // Return the eventually enclosing viewer
    public ScreenPanel findViewerContaining(Rectangle bounds) {
        // Each viewer's bounds are moved to screen coordinates when it has a parent, and must
        // contain the whole rectangle. The first match wins.
        for (int i = 0; i < viewers.size(); i++) {
            Rectangle currentBounds = ((ScreenPanel) viewers.get(i)).getBounds();

            if (((ScreenPanel) viewers.get(i)).getParent() != null) {
                Point scrLoc = new Point(currentBounds.x, currentBounds.y);
                SwingUtilities.convertPointToScreen(scrLoc, ((ScreenPanel) viewers.get(i)).getParent());
                currentBounds.setLocation(scrLoc.x, scrLoc.y);
            }

            if (currentBounds.contains(bounds) == true) {
                return (ScreenPanel) viewers.get(i);
            }
        }

        return null;
    }

    // Load the user settings from the application folder
    private void loadSettings() {
        boolean loaded = false;

        String filePath = localEye.getJarDirectory() + "Settings.xml";
        File settingsFile = new File(filePath);

        // Settings.xml sits next to the jar, or in the working directory when the jar directory is
        // "".
        System.out.println("Loading settings from file " + settingsFile.getAbsolutePath() + "...");

        if (settingsFile.exists() == true) {
            loaded = UserSettings.getInstance().loadFromFile(settingsFile);
        }

        // The settings stored through storeUserSettingsURL come back from retrieveUserSettingsURL.
        if (UserSettings.loadUrl.length() > 0) {
            loaded = UserSettings.getInstance().loadFromServer() || loaded;
        }

        if (loaded == false) {
            // Viewers are not built yet when start() calls this, so the dialog gets no viewer as
            // parent.
            GUIUtil.showMessageDialog(
                getPrimaryViewer(), ViewerSession.getInstance().viewerConfig.getString("err.dlg.unableToRetrieveUserSettings.msg") + " [" + filePath + "]",
                ViewerSession.getInstance().viewerConfig.getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE
            );
        } else {
            System.out.println("Settings successfully loaded.");
            UserSettings.getInstance().settingsLoaded = true;
        }
    }

    public void initUi() {
        try {
            // Tooltips are shown in their own windows rather than painted inside the frame's
            // layered pane.
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(ClientSettings.getInstance().isTooltipsEnabled());

            // Setup the GUI viewers
            setupViewers();

            // Create the find frame
            findFrame = new PatientsStudiesPanel(this, ServiceLocator.getResources().getString("findFrame.frameTitle"));

            // Show the search frame at startup if requested by the settings
            if (UserSettings.getInstance().showFindFrameOnStartup) {
                getViewCommands().restoreActiveFrame(getPrimaryViewer());
            }

            // The icon loading has its own catch so that a missing icon only skips the CAD marker
            // icons. The outer catch keeps initUi() from ever throwing into start().
            try {
                Dimension iconSize = new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize());

                SVGIcon okStandardIcon = GUIUtil.loadSvgIcon("CadAlgsOK.svg");
                okStandardIcon.setPreferredSize(iconSize);

                SVGIcon warningStandardIcon = GUIUtil.loadSvgIcon("CadAlgsWarn.svg");
                warningStandardIcon.setPreferredSize(iconSize);

                SVGIcon errorStandardIcon = GUIUtil.loadSvgIcon("CadAlgsKO.svg");
                errorStandardIcon.setPreferredSize(iconSize);

                SVGIcon okAdvandcedIcon = GUIUtil.loadSvgIcon("CadFindingsOK.svg");
                okAdvandcedIcon.setPreferredSize(iconSize);

                SVGIcon warningAdvancedIcon = GUIUtil.loadSvgIcon("CadFindingsWarn.svg");
                warningAdvancedIcon.setPreferredSize(iconSize);

                // Three algorithm-state icons map to round, cross and triangle markers; the two
                // findings icons map to square and dot.
                CadMarker.setIconRound(okStandardIcon);
                CadMarker.setIconCross(errorStandardIcon);
                CadMarker.setIconTriangle(warningStandardIcon);
                CadMarker.setIconSquare(okAdvandcedIcon);
                CadMarker.setIconDot(warningAdvancedIcon);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Run the actions associated with the starting session
    protected void runStartupActions() {
        String actionNames = ViewerSession.getInstance().getName();

        if ((actionNames != null) && (actionNames.length() > 0)) {
            // Names are separated by the regex-escaped literal "_||_", e.g. "A_||_B" gives "A" and
            // "B". Unknown names are skipped, and the rest run in order on the primary viewer.
            String[] actions = actionNames.split("_\\|\\|_");

            for (int i = 0; i < actions.length; i++) {
                ViewerAction action = getActionsManager().getAction(actions[i]);

                if (action != null) {
                    ViewerActionsManager.performAction(action, getPrimaryViewer(), "");
                }
            }
        }
    }

    public PatientsStudiesPanel getFindFrame() {
        return findFrame;
    }

    public ArrayList getViewers() {
        return viewers;
    }

    // @param displayId The display number to look for.
    // @return Returns the viewer hosted on the specified display number.
    public ScreenPanel showViewerByDisplayId(int displayId) {
        for (int i = 0; i < viewers.size(); i++) {
            if (((ScreenPanel) viewers.get(i)).getScreenIndex() == displayId) {
                return (ScreenPanel) viewers.get(i);
            }
        }

        return null;
    }

    // Display the find dialog for the viewer in the parameter
    public void showViewerDialog(ScreenPanel viewerPanel) {
        if (findFrame != null) {
            JDialog findDialog = findFrame.showDialog(viewerPanel);
            findDialog.setVisible(true);

            // Toggling always-on-top raises the dialog above other windows without leaving it
            // pinned there.
            findDialog.setAlwaysOnTop(true);
            findDialog.toFront();
            findDialog.requestFocus();
            findDialog.setAlwaysOnTop(false);

            // Positioned after it is shown, relative to its owner.
            findDialog.setLocationRelativeTo(findDialog.getOwner());
        }
    }

    // Close the frame used to find new studies
    public void closeFindFrame() {
        if ((findFrame != null) && (findFrame.getDialog() != null)) {
            findFrame.getDialog().dispose();
        }
    }

    // Return the periodic sender
    public PeriodicSender getPendingHandler() {
        return pendingHandler;
    }

    // Return the prefetch thread
    public PrefetchThread getStatusHandler() {
        return statusHandler;
    }

    // Return the main window
    public DicomLoader getMainWindow() {
        return mainWindow;
    }

    // Return the session manager
    public SettingsListener getSessionManager() {
        return sessionManager;
    }

    public void cleanUp() {
        // Stops the session client's jobs, status checker, timer and service before the caches are
        // flushed.
        if (ViewerSession.getInstance() != null) {
            // Stop the session's background activity
            ViewerSession.getInstance().getClient().getJobQueue().cancelAll();
            ViewerSession.getInstance().getClient().getRetrieveWorker().stop();
            ViewerSession.getInstance().getClient().getStoreWorker().stop();
            ViewerSession.getInstance().getClient().getPrefetchWorker().stop();
        }

        // Flush the JAI tile cache
        JAI.getDefaultInstance().getTileCache().flush();

        // Run the finalize to complete the disposal of current object
        Runtime.getRuntime().runFinalization();

        // Perform the garbage collection
        System.gc();
    }

    // Open the specified Url using the local browser
    public void openUrl(URL url, String target) {
        openInBrowser(url);
    }

    public static void openInBrowser(URL url) {
        String osName = System.getProperty("os.name");

        try {
            // Chosen by the os.name prefix; anything other than Mac OS or Windows is treated as
            // Unix.
            if (osName.startsWith("Mac OS")) {
                Runtime.getRuntime().exec(new String[] { "open", url.toString() });
            } else if (osName.startsWith("Windows")) {
                // This form of exec splits the command on whitespace, so the URL is passed as a
                // single token only if it contains no spaces.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url.toString());
            } else { // assume Unix or Linux
                String[] browsers = { "xdg-open", "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;

                for (int count = 0; ((count < browsers.length) && (browser == null)); count++) {
                    // Each probe blocks until "which" exits. The first browser that exits with 0
                    // is used.
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) {
                        browser = browsers[count];
                    }
                }

                if (browser == null) {
                    // Caught below and only printed, so with no browser found nothing opens.
                    throw new Exception("Could not find web browser");
                } else {
                    Runtime.getRuntime().exec(new String[] { browser, url.toString() });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        closeViewer();
    }

    // Warn when the JRE version is not supported; returns false if the user declines to go on
    public boolean checkJreVersion() {
        // Only an explicit No stops startup; closing the dialog counts as going on.
        if ((NioSupport.isJreSupported() == false) && (GUIUtil.showListQuestionDialog(getViewers(), ViewerSession.getInstance().viewerConfig.getString("warn.dlg.wrongJREVersionErr.msg"),
            ViewerSession.getInstance().viewerConfig.getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)) {
            return false;
        }

        return true;
    }

    /* Auxiliary methods for unifing style */

    public void configureButton(AbstractButton button, String buttonTextKey, String buttonToolTipKey, Dimension size, String iconName, boolean iconOnly, boolean focusable, Action action) {
        if (action != null) {
            // Applied first because setAction() takes text, tooltip and icon from the action; the
            // explicit keys and icon below then override them.
            button.setAction(action);
        }

        button.setFont(GUIUtil.defaultFont);

        if (buttonTextKey != null) {
            button.setText(ViewerSession.getInstance().viewerConfig.getString(buttonTextKey));
        }

        if (buttonToolTipKey != null) {
            button.setToolTipText(ViewerSession.getInstance().viewerConfig.getString(buttonToolTipKey));
        }

        if (size != null) {
            button.setPreferredSize(size);
            button.setSize(size);
        }

        if (iconOnly) {
            button.setMargin(new Insets(0, 0, 0, 0));
        }

        // Opacity follows the focusable argument; focusability itself is not changed.
        button.setOpaque(focusable);

        if (iconName != null) {
            button.setIcon(GUIUtil.loadScaledImageIcon(iconName, 1.0f));
        }
    }

    public void configureLabel(JLabel label, String textKey, String tooltipKey, Dimension size, String iconName, boolean opaque) {
        label.setFont(GUIUtil.defaultFont);

        if (textKey != null) {
            label.setText(ViewerSession.getInstance().viewerConfig.getString(textKey));
        }

        if (tooltipKey != null) {
            label.setToolTipText(ViewerSession.getInstance().viewerConfig.getString(tooltipKey));
        }

        label.setOpaque(opaque);

        if (iconName != null) {
            label.setIcon(GUIUtil.loadScaledImageIcon(iconName, 1.0f));
        }

        // Left and top alignment are applied only when a size is given.
        if (size != null) {
            label.setPreferredSize(size);
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setVerticalAlignment(JLabel.TOP);
        }
    }

    public void configurePanel(JPanel panel, String titleKey, Dimension size) {
        panel.setFont(GUIUtil.defaultFont);

        if (titleKey != null) {
            panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142)), ViewerSession.getInstance().viewerConfig.getString(titleKey), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, GUIUtil.defaultFont));
        }

        if (size != null) {
            panel.setPreferredSize(size);
            panel.setSize(size);
        }
    }

    /**
     * Polls every second while holding this object's lock, until ready and closing are both true.
     * Interrupts are ignored, and the other synchronized load methods wait meanwhile.
     */
    public synchronized void loadStudy(String studyId) {
        // Check whether the viewer has been loaded or not
        while ((ViewerSession.getInstance().ready == false) || (ViewerSession.getInstance().closing == false)) {
            // Wait for one second before checking again if the viewer has been loaded or not
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        // Returns without loading when checkDemoExpired() returns false.
        if (DemoLicense.checkDemoExpired(this) == false) {
            return;
        }

        Study study = null;
        boolean localStudy = false;

        // If a different set of studies has been specified on the command line
        // use those to look for the studyID
        if (ViewerSession.getInstance().getOptions() != null) {
            // Studies given in the session options are searched before the cache.
            study = ViewerSession.getInstance().getOptions().findSeriesByUid(studyId);
            localStudy = true;
        }

        // Try the cache if not valid
        if (study == null) {
            study = ViewerSession.getInstance().getCache().findStudy(studyId);
        }

        // Load the study
        if (study != null) {
            // Load it with privileges
            final Study immutableStudy = study;
            final ImageViewer immutableInstance = this;
            AccessController.doPrivileged(new StudyLoadAction(this, localStudy, immutableStudy));
        } else {
            GUIUtil.showMessageDialog(
                getPrimaryViewer(), ViewerSession.getInstance().viewerConfig.getString("err.dlg.studyNotFound.msg"),
                ViewerSession.getInstance().viewerConfig.getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE
            );
        }
    }

    public synchronized void loadSeries(String seriesId) {
        // Check whether the viewer has been loaded or not
        while ((ViewerSession.getInstance().ready == false) || (ViewerSession.getInstance().closing == false)) {
            // Wait for one second before checking again if the viewer has been loaded or not
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        if (DemoLicense.checkDemoExpired(this) == false) {
            return;
        }

        Series series = null;
        boolean localSeries = false;

        // If a different set of studies has been specified on the command line
        // use those to look for the seriesID
        if (ViewerSession.getInstance().getOptions() != null) {
            series = ViewerSession.getInstance().getOptions().findImageByUid(seriesId);
            localSeries = true;
        }

        // Try the cache if not valid
        if (series == null) {
            series = ViewerSession.getInstance().getCache().findSeries(seriesId);
            // localSeries is true only when the series came from the session options.
            localSeries = false;
        }

        // Load the series
        if (series != null) {
            // Load it with privileges
            final Series immutableSeries = series;
            final ImageViewer immutableInstance = this;
            AccessController.doPrivileged(new SeriesLoadAction(this, localSeries, immutableSeries));
        } else {
            GUIUtil.showMessageDialog(
                getPrimaryViewer(), ViewerSession.getInstance().viewerConfig.getString("err.dlg.seriesNotFound.msg"),
                ViewerSession.getInstance().viewerConfig.getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Synchronized, so it waits for any loadStudy() or loadSeries() still polling.
     */
    public synchronized void loadDICOMFile(String filePath) {
        // Execute the job with privileges
        AccessController.doPrivileged(new RemoteFileLoadAction(this, this, filePath));
    }

    public synchronized void loadNewTree(String filePath, String studyId) {
        // Execute the job with privileges
        AccessController.doPrivileged(new JavascriptStartupAction(this, this, filePath, studyId));
    }
}
