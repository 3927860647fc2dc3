/*
 * Builds the viewer's main toolbar as the content of a docking frame, and switches between a
 * horizontal and a vertical arrangement of the same commands as the frame moves between dock
 * sides. The constructor's steps must run in order: labels and icons first, then both button sets,
 * then the frame, which reads their panes and panels, then the dock button bars, which take the
 * frame. Each arrangement wraps its content in a scroll pane whose hidden scrollbar shares a model
 * with an external bar. Docking events feed updateDockedSize, which sizes the frame from the
 * panels' preferred sizes, and updateDockSide, which swaps the shown panel. The per-screen
 * PanelLayout decides whether the command panes start collapsed.
 */
package imageviewer.toolbar;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.PanelLayout;
import imageviewer.utility.BaselineFlowLayout;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;

import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Patients Studies dockable toolbar
 */
public class PatientStudiesToolbar extends JPanel implements DockableFrameDropListener, DockableFrameListener
{
    /**
     * Docking manager this toolbar is registered with as a drop listener. It is null until the
     * first dockableFrameAdded event and is replaced there when the frame appears in another
     * manager.
     */
    private DockingManager dockingManager = null;
    /**
     * Frame holding this panel as its content. It is assigned in createDockableFrame during
     * construction, before initContent hands it to the dock button bars.
     */
    private DraggableDockableFrame dockableFrame = null;
    /**
     * Arrangement now shown: -1 before any docking event, 0 after showHorizontal, 1 after
     * showVertical. updateDockSide compares against it so the content is rebuilt only when the
     * arrangement actually changes.
     */
    private int currentLayout = -1;
    /**
     * Both are passed to the constructor. The screen id from viewerModel keys both the PanelLayout
     * and the frame key, and its actions manager supplies every button's action.
     */
    ImageViewer viewer = null;
    ScreenPanel viewerModel = null;
    /**
     * Both logos load the same SVG at different sizes: this huge one marks a collapsed pane in
     * updateIcons, and logoIcon marks an expanded one.
     */
    SVGIcon logoCollapsedIcon;
    SVGIcon logoIcon;
    SVGIcon studyIcon;
    private SVGIcon waitIcon;
    JLabel otherStudiesLabel;
    JLabel searchingLabel;
    private JLabel noPriorsLabel;

    JPanel horizontalPanel; // Wrapper of horizontalScrollPane and external scrollbar
    private JScrollPane horizontalScrollPane;
    /**
     * External bar that shares its model with the hidden scrollbar of horizontalScrollPane.
     */
    private JScrollBar horizontalScrollBar;
    /**
     * Row holding the studies holder and the command pane. It is the scroll pane's view, and its
     * preferred size drives both the scrollbar test and the frame sizes.
     */
    private JPanel horizontalContentPanel;
    private JPanel horizontalStudiesPanel;
    /**
     * Holds the horizontal command buttons; updateIcons sets its collapsed state and icon from the
     * screen's PanelLayout.
     */
    CollapsiblePane horizontalCollapsiblePane;
    private JideButton exitButton;
    private JideSplitButton studiesSplitButton;
    JideSplitButton loadSplitButton;
    JideSplitButton exportSplitButton;
    private JideSplitButton printSplitButton;
    private JideButton settingsButton;
    private JideButton helpButton;
    private JideButton aboutButton;
    JPanel verticalPanel; // Wrapper of verticalScrollPane and external scrollbar
    private JScrollPane verticalScrollPane;
    private JScrollBar verticalScrollBar;
    /**
     * Vertical counterpart of horizontalContentPanel: the scroll pane's view and the source of the
     * vertical frame sizes.
     */
    private JPanel verticalContentPanel;
    private JPanel verticalStudiesPanel;
    CollapsiblePane verticalCollapsiblePane;
    /**
     * Second set of buttons for the vertical arrangement. A Swing component has only one parent,
     * so each arrangement needs its own instances, although both sets are bound to the same
     * actions from the actions manager.
     */
    private JideButton verticalExitButton;
    private JideSplitButton verticalStudiesSplitButton;
    JideSplitButton verticalLoadSplitButton;
    JideSplitButton verticalExportSplitButton;
    private JideSplitButton verticalPrintSplitButton;
    private JideButton verticalSettingsButton;
    private JideButton verticalHelpButton;
    private JideButton verticalAboutButton;

    /**
     * Constructor
     * 
     * @param viewer
     *            The Viewer
     * @param viewerModel
     *            The ViewerModel
     */
    public PatientStudiesToolbar(ImageViewer viewer, ScreenPanel viewerModel)
    {
        this.viewer = viewer;
        this.viewerModel = viewerModel;

        // showHorizontal and showVertical put the chosen panel in CENTER. Until a docking event
        // reaches updateDockSide, this panel has no child.
        setLayout(new BorderLayout());

        // Order matters: initLabels loads the logo icons that updateIcons in createDockableFrame
        // uses, both toolbars must exist before createDockableFrame reads their panes and panels,
        // and initContent needs the frame that createDockableFrame assigns.
        initLabels();
        initHorizontalToolbar();
        initVerticalToolbar();

        createDockableFrame();
        initContent();
    }

    /**
     * Initialize labels
     */
    private void initLabels()
    {
        // logo image
        logoCollapsedIcon = GUIUtil.loadSvgIcon("Logo.svg");
        logoCollapsedIcon.setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
        logoIcon = GUIUtil.loadSvgIcon("Logo.svg");
        logoIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        studyIcon = GUIUtil.loadSvgIcon("Study.svg");
        studyIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        waitIcon = GUIUtil.loadSvgIcon("Wait.svg");
        waitIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        // Label text comes from the resource bundle by key, and all three labels get a 5-pixel
        // empty border on every side.
        otherStudiesLabel =
                new JLabel(ServiceLocator.getResources().getString("patientsStudies.otherStudiesForPatient"));
        otherStudiesLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Bold is derived from the label's current font, so the family and size stay as they were.
        otherStudiesLabel.setFont(otherStudiesLabel.getFont().deriveFont(Font.BOLD));

        searchingLabel =
                new JLabel(ServiceLocator.getResources().getString("patientsStudies.searchingStudies"));
        searchingLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The searching label carries the wait icon loaded just above.
        searchingLabel.setIcon(waitIcon);

        noPriorsLabel = new JLabel(ServiceLocator.getResources().getString("patientsStudies.noPriorsFound"));
        noPriorsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Load or Create PanelLayout
     * 
     * @return The PanelLayout
     */
    final PanelLayout loadOrCreateSettings()
    {
        PanelLayout settings = null;
        // Looks up this screen's layout by screen id. When none exists, a new PanelLayout with
        // that id is created and added to ClientSettings, so the result is never null.
        settings = ClientSettings.getInstance().findViewerPanel(viewerModel.getScreenId());

        if (settings == null)
        {
            settings = new PanelLayout();
            settings.setPanelId(viewerModel.getScreenId());
            ClientSettings.getInstance().addViewerScreenPanel(settings);
        }
        return settings;
    }

    /**
     * Update Icons
     */
    private void updateIcons()
    {
        // Applies the saved expanded flag to both panes, so the hidden arrangement already matches
        // when the layout is swapped. Any exception is printed and otherwise swallowed, leaving
        // any pane not yet updated as it was.
        try
        {
            if (loadOrCreateSettings().getMainToolbarExpanded())
            {
                // Expanded panes show the tool-size logo; collapsed ones show the huge-size logo
                // from initLabels.
                horizontalCollapsiblePane.setIcon(logoIcon);
                horizontalCollapsiblePane.setCollapsed(false);

                verticalCollapsiblePane.setIcon(logoIcon);
                verticalCollapsiblePane.setCollapsed(false);
            }
            else
            {
                horizontalCollapsiblePane.setIcon(logoCollapsedIcon);
                horizontalCollapsiblePane.setCollapsed(true);

                verticalCollapsiblePane.setIcon(logoCollapsedIcon);
                verticalCollapsiblePane.setCollapsed(true);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Initialize the horizontal toolbar
     */
    private void initHorizontalToolbar()
    {
        // Called only for its side effect: it makes sure a PanelLayout for this screen exists
        // before the panes are built.
        loadOrCreateSettings();

        // Exit
        exitButton = new JideButton();
        // Each button takes its action from the screen's actions manager by key, so its text, icon
        // and enabled state come from that action.
        exitButton.setAction(viewerModel.getActionsManager().getAction("genericExitFromApplication"));
        exitButton.setFocusPainted(false);
        exitButton.setMargin(new Insets(3, 3, 3, 3));
        // The exit button is added to the pane but kept hidden.
        exitButton.setVisible(false);

        // Studies
        studiesSplitButton = new JideSplitButton();
        // Pressing the studies button runs its action directly; the dropdown is handled by the
        // listener attached below.
        studiesSplitButton.setAction(viewerModel.getActionsManager().getAction("genericPatientsStudiesShowDialog"));
        studiesSplitButton.setFocusPainted(false);
        studiesSplitButton.setMargin(new Insets(3, 3, 3, 3));
        // only visible if find or the worklist is enabled
        studiesSplitButton.setVisible(UserSettings.getInstance().enableFind || UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());

        // Forces a heavyweight popup window for the dropdown instead of a lightweight one drawn
        // inside the window's layered pane.
        studiesSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        // Attaches a PriorsMenuListener bound to this button; the vertical studies button gets its
        // own.
        addPopupListener(studiesSplitButton);

        // load
        loadSplitButton = new JideSplitButton();
        loadSplitButton.setIconTextGap(0);
        loadSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        // With always-dropdown set, pressing any part of the button opens its menu.
        loadSplitButton.setAlwaysDropdown(true);
        loadSplitButton.setAction(viewerModel.getActionsManager().getAction("load"));
        loadSplitButton.setFocusPainted(false);
        loadSplitButton.setMargin(new Insets(3, 3, 3, 3));
        loadSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        // Shown if at least one load source is enabled: remote filesets, URL or local file.
        loadSplitButton.setVisible(UserSettings.getInstance().enableRemoteFilesetsLoad
                || UserSettings.getInstance().enableLoadByUrl || UserSettings.getInstance().enableLocalFileLoad);
        loadSplitButton.addMenuListener(new LoadMenuListener(this));

        // export
        exportSplitButton = new JideSplitButton();
        exportSplitButton.setIconTextGap(0);
        exportSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        exportSplitButton.setAlwaysDropdown(true);
        exportSplitButton.setAction(viewerModel.getActionsManager().getAction("export"));
        exportSplitButton.setFocusPainted(false);
        exportSplitButton.setMargin(new Insets(3, 3, 3, 3));
        // b starts false and each check below can only set it to true, so export is shown when any
        // one route qualifies. Example: with only enableExportPng set, b becomes true; with only
        // enableExportJpgToServer set and an empty proxyPort, it stays false.
        boolean b = false;
        // Local DICOM export needs both its user flag and DemoLicense flag 128.
        if (UserSettings.getInstance().enableExportDcmToLocal && DemoLicense.isFlagSet(128))
            b = true;
        // Sending needs a configured destination, not just the user flag. An empty
        // proxyHost keeps this route off.
        if (UserSettings.getInstance().enableExportDcmToServer && ServerSettings.getInstance().proxyHost.length() > 0
                && DemoLicense.isFlagSet(256))
            b = true;
        if (UserSettings.getInstance().enableExportJpg)
            b = true;
        // Each format has a local and a server route; the server routes also need a non-empty
        // proxyPort, the local ones only their flags.
        if (UserSettings.getInstance().enableExportJpgToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b = true;
        if (UserSettings.getInstance().enableExportPng)
            b = true;
        if (UserSettings.getInstance().enableExportPngToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b = true;
        if (UserSettings.getInstance().enableExportJ2k)
            b = true;
        if (UserSettings.getInstance().enableExportJ2kToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b = true;
        if (UserSettings.getInstance().enableExportAvi)
            b = true;
        if (UserSettings.getInstance().enableExportAviToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b = true;
        // saveUrl is read as a static field; any non-empty value qualifies on its own.
        if (UserSettings.saveUrl.length() > 0)
            b = true;
        if (UserSettings.getInstance().enableCopyToClipboard)
            b = true;
        // Either burning variant qualifies. The server variant also needs a non-empty burnerWorkingDirectory,
        // and both are gated by the same license flag.
        if ((UserSettings.getInstance().enableClientBurning || (UserSettings.getInstance().enableServerBurning && ServerSettings
                .getInstance().burnerWorkingDirectory.length() > 0)) && DemoLicense.isFlagSet(64))
            b = true;

        // The popup is made heavyweight before the command set fills it.
        exportSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        // Export items are added to the popup whatever b is; b only decides whether the button is
        // visible.
        viewer.getCommandSet().addExportItems(exportSplitButton.getPopupMenu(), viewerModel);
        exportSplitButton.addMenuListener(new ExportMenuListener(this));
        exportSplitButton.setVisible(b);

        // print
        printSplitButton = new JideSplitButton();
        printSplitButton.setIconTextGap(0);
        printSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        printSplitButton.setAlwaysDropdown(true);
        printSplitButton.setAction(viewerModel.getActionsManager().getAction("genericPrint"));
        printSplitButton.setFocusPainted(false);
        printSplitButton.setMargin(new Insets(3, 3, 3, 3));
        printSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);

        // Print entries come from the viewer's tool commands, and either of the two print flags
        // below shows the button.
        viewer.getToolCommands().addPrintItems(printSplitButton.getPopupMenu(), viewerModel);

        printSplitButton.setVisible(UserSettings.getInstance().enablePrint
                || UserSettings.getInstance().enableDicomPrint);

        // settings
        settingsButton = new JideButton();
        settingsButton.setAction(viewerModel.getActionsManager().getAction("genericSettingsShowDialog"));
        settingsButton.setFocusPainted(false);
        settingsButton.setMargin(new Insets(3, 3, 3, 3));
        settingsButton.setVisible(UserSettings.getInstance().showSettings);

        // help
        helpButton = new JideButton();
        helpButton.setAction(viewerModel.getActionsManager().getAction("genericShowOnlineHelp"));
        helpButton.setFocusPainted(false);
        helpButton.setMargin(new Insets(3, 3, 3, 3));
        // Help is shown only when a user manual path is configured.
        helpButton.setVisible(ServerSettings.getInstance().userManualPath.length() > 0);

        // about
        aboutButton = new JideButton();
        aboutButton.setAction(viewerModel.getActionsManager().getAction("genericInfoAboutViewerShowDialog"));
        aboutButton.setFocusPainted(false);
        // The about button is not hidden here, unlike the others with conditions.
        aboutButton.setMargin(new Insets(3, 3, 3, 3));

        // Command pane with its content laid out left to right on a common baseline with no gaps.
        // It has a light gray line border and no expand button, and its content slides out
        // eastwards.
        horizontalCollapsiblePane = new CollapsiblePane();
        horizontalCollapsiblePane.setRotateIcon(false);
        BaselineFlowLayout layout = new BaselineFlowLayout(FlowLayout.LEFT, 0, 0);
        layout.setAlignOnBaseline(true);
        horizontalCollapsiblePane.getContentPane().setLayout(layout);
        horizontalCollapsiblePane.getContentPane().setBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
        horizontalCollapsiblePane.setShowExpandButton(false);
        horizontalCollapsiblePane.setContentAreaFilled(false);
        horizontalCollapsiblePane.setSlidingDirection(SwingConstants.EAST);
        horizontalCollapsiblePane.setTitleLabelGap(0);
        horizontalCollapsiblePane.addCollapsiblePaneListener(new FirstPaneStateListener(this));
        // The buttons appear in the order they are added; the vertical pane repeats this order.
        horizontalCollapsiblePane.getContentPane().add(exitButton);
        horizontalCollapsiblePane.getContentPane().add(studiesSplitButton);
        horizontalCollapsiblePane.getContentPane().add(loadSplitButton);
        horizontalCollapsiblePane.getContentPane().add(exportSplitButton);
        horizontalCollapsiblePane.getContentPane().add(printSplitButton);
        horizontalCollapsiblePane.getContentPane().add(settingsButton);
        horizontalCollapsiblePane.getContentPane().add(helpButton);
        horizontalCollapsiblePane.getContentPane().add(aboutButton);

        // Holder whose CENTER later receives the dock button bar from initContent.
        horizontalStudiesPanel = new JPanel();
        horizontalStudiesPanel.setLayout(new BorderLayout());

        horizontalContentPanel = new JPanel();
        BaselineFlowLayout layout2 = new BaselineFlowLayout(FlowLayout.LEFT, 0, 0);
        layout2.setAlignOnBaseline(true);
        horizontalContentPanel.setLayout(layout2);

        // The studies holder comes first, then the command pane, both in one baseline row.
        horizontalContentPanel.add(horizontalStudiesPanel);
        horizontalContentPanel.add(horizontalCollapsiblePane);

        // Both scroll policies are NEVER, so the pane draws no scrollbars itself;
        // horizontalScrollBar takes that role from outside it.
        horizontalScrollPane = new JScrollPane(horizontalContentPanel);
        horizontalScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        horizontalScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        horizontalScrollPane.addComponentListener(new FirstPaneResizeAdapter(this));
        GUIUtil.disableScrollKeys(horizontalScrollPane);

        // Separate scrollbar shown next to the scroll pane
        horizontalScrollBar = new JScrollBar();
        horizontalScrollBar.setOrientation(JScrollBar.HORIZONTAL);
        // Each arrow click scrolls by 10 pixels.
        horizontalScrollBar.setUnitIncrement(10);

        // Synchronise our own scrollbar model with the model created internally
        // by the JScrollPane
        BoundedRangeModel jsm = horizontalScrollPane.getHorizontalScrollBar().getModel();
        BoundedRangeModel sbm = horizontalScrollBar.getModel();
        // The pane's current value, extent, minimum and maximum are copied first so the position
        // is kept. After setModel both bars share one model, so moving the external bar scrolls
        // the viewport, and viewport changes move the bar.
        sbm.setRangeProperties(jsm.getValue(), jsm.getExtent(), jsm.getMinimum(), jsm.getMaximum(),
                jsm.getValueIsAdjusting());
        horizontalScrollPane.getHorizontalScrollBar().setModel(sbm);

        // Wrapper whose width updateHorizontalScrollBar compares with the content width;
        // updateDockedSize sets its preferred size.
        horizontalPanel = new JPanel();
        horizontalPanel.setLayout(new BorderLayout());
        horizontalPanel.add(horizontalScrollPane, BorderLayout.CENTER);
        horizontalPanel.add(horizontalScrollBar, BorderLayout.EAST);
    }

    /**
     * Initialize the vertical toolbar
     */
    private void initVerticalToolbar()
    {
        // Exit
        verticalExitButton = new JideButton();
        // Mirrors initHorizontalToolbar with the same actions and visibility rules. Only the
        // layout, the sliding direction and the listener classes differ.
        verticalExitButton.setAction(viewerModel.getActionsManager().getAction("genericExitFromApplication"));
        verticalExitButton.setFocusPainted(false);
        verticalExitButton.setMargin(new Insets(3, 3, 3, 3));
        verticalExitButton.setVisible(false);

        // Studies
        verticalStudiesSplitButton = new JideSplitButton();
        verticalStudiesSplitButton.setAction(viewerModel.getActionsManager().getAction(
                "genericPatientsStudiesShowDialog"));
        verticalStudiesSplitButton.setFocusPainted(false);
        verticalStudiesSplitButton.setMargin(new Insets(3, 3, 3, 3));
        verticalStudiesSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        // only visible if find or the worklist is enabled
        verticalStudiesSplitButton.setVisible(UserSettings.getInstance().enableFind || UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        addPopupListener(verticalStudiesSplitButton);

        // load
        verticalLoadSplitButton = new JideSplitButton();
        verticalLoadSplitButton.setIconTextGap(0);
        verticalLoadSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        verticalLoadSplitButton.setAlwaysDropdown(true);
        verticalLoadSplitButton.setAction(viewerModel.getActionsManager().getAction("load"));
        verticalLoadSplitButton.setFocusPainted(false);
        verticalLoadSplitButton.setMargin(new Insets(3, 3, 3, 3));
        verticalLoadSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        verticalLoadSplitButton.setVisible(UserSettings.getInstance().enableRemoteFilesetsLoad
                || UserSettings.getInstance().enableLoadByUrl || UserSettings.getInstance().enableLocalFileLoad);
        verticalLoadSplitButton.addMenuListener(new LoadVerticalMenuListener(this));

        // export
        verticalExportSplitButton = new JideSplitButton();
        verticalExportSplitButton.setIconTextGap(0);
        verticalExportSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        verticalExportSplitButton.setAlwaysDropdown(true);
        verticalExportSplitButton.setAction(viewerModel.getActionsManager().getAction("export"));
        verticalExportSplitButton.setFocusPainted(false);
        verticalExportSplitButton.setMargin(new Insets(3, 3, 3, 3));
        // Same export visibility rules as b in initHorizontalToolbar; a change to one list must be
        // made in both.
        boolean b2 = false;
        if (UserSettings.getInstance().enableExportDcmToLocal && DemoLicense.isFlagSet(128))
            b2 = true;
        if (UserSettings.getInstance().enableExportDcmToServer && ServerSettings.getInstance().proxyHost.length() > 0
                && DemoLicense.isFlagSet(256))
            b2 = true;
        if (UserSettings.getInstance().enableExportJpg)
            b2 = true;
        if (UserSettings.getInstance().enableExportJpgToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b2 = true;
        if (UserSettings.getInstance().enableExportPng)
            b2 = true;
        if (UserSettings.getInstance().enableExportPngToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b2 = true;
        if (UserSettings.getInstance().enableExportJ2k)
            b2 = true;
        if (UserSettings.getInstance().enableExportJ2kToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b2 = true;
        if (UserSettings.getInstance().enableExportAvi)
            b2 = true;
        if (UserSettings.getInstance().enableExportAviToServer && ServerSettings.getInstance().proxyPort.length() > 0)
            b2 = true;
        if (UserSettings.saveUrl.length() > 0)
            b2 = true;
        if (UserSettings.getInstance().enableCopyToClipboard)
            b2 = true;
        if ((UserSettings.getInstance().enableClientBurning || (UserSettings.getInstance().enableServerBurning && ServerSettings
                .getInstance().burnerWorkingDirectory.length() > 0)) && DemoLicense.isFlagSet(64))
            b2 = true;

        verticalExportSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        viewer.getCommandSet().addExportItems(verticalExportSplitButton.getPopupMenu(), viewerModel);
        verticalExportSplitButton.addMenuListener(new ExportVerticalMenuListener(this));
        verticalExportSplitButton.setVisible(b2);

        // print
        verticalPrintSplitButton = new JideSplitButton();
        verticalPrintSplitButton.setIconTextGap(0);
        verticalPrintSplitButton.setHorizontalAlignment(SwingConstants.CENTER);
        verticalPrintSplitButton.setAlwaysDropdown(true);
        verticalPrintSplitButton.setAction(viewerModel.getActionsManager().getAction("genericPrint"));
        verticalPrintSplitButton.setFocusPainted(false);
        verticalPrintSplitButton.setMargin(new Insets(3, 3, 3, 3));
        verticalPrintSplitButton.getPopupMenu().setLightWeightPopupEnabled(false);
        viewer.getToolCommands().addPrintItems(verticalPrintSplitButton.getPopupMenu(), viewerModel);
        verticalPrintSplitButton.setVisible(UserSettings.getInstance().enablePrint
                || UserSettings.getInstance().enableDicomPrint);

        // settings
        verticalSettingsButton = new JideButton();
        verticalSettingsButton.setAction(viewerModel.getActionsManager().getAction("genericSettingsShowDialog"));
        verticalSettingsButton.setFocusPainted(false);
        verticalSettingsButton.setMargin(new Insets(3, 3, 3, 3));
        verticalSettingsButton.setVisible(UserSettings.getInstance().showSettings);

        // help
        verticalHelpButton = new JideButton();
        verticalHelpButton.setAction(viewerModel.getActionsManager().getAction("genericShowOnlineHelp"));
        verticalHelpButton.setFocusPainted(false);
        verticalHelpButton.setMargin(new Insets(3, 3, 3, 3));
        verticalHelpButton.setVisible(ServerSettings.getInstance().userManualPath.length() > 0);

        // about
        verticalAboutButton = new JideButton();
        verticalAboutButton.setAction(viewerModel.getActionsManager().getAction(
                "genericInfoAboutViewerShowDialog"));
        verticalAboutButton.setFocusPainted(false);
        verticalAboutButton.setMargin(new Insets(3, 3, 3, 3));

        // Stacks the buttons top to bottom at full width, and its content slides out southwards.
        verticalCollapsiblePane = new CollapsiblePane();
        verticalCollapsiblePane.setRotateIcon(false);
        VerticalStackLayout layout = new VerticalStackLayout(0, 0, 0);
        layout.setFillWidth(true);
        verticalCollapsiblePane.getContentPane().setLayout(layout);
        verticalCollapsiblePane.getContentPane().setBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
        verticalCollapsiblePane.setShowExpandButton(false);
        verticalCollapsiblePane.setContentAreaFilled(false);
        verticalCollapsiblePane.setSlidingDirection(SwingConstants.SOUTH);
        verticalCollapsiblePane.setTitleLabelGap(0);
        verticalCollapsiblePane.addCollapsiblePaneListener(new SecondPaneStateListener(this));
        verticalCollapsiblePane.getContentPane().add(verticalExitButton);
        verticalCollapsiblePane.getContentPane().add(verticalStudiesSplitButton);
        verticalCollapsiblePane.getContentPane().add(verticalLoadSplitButton);
        verticalCollapsiblePane.getContentPane().add(verticalExportSplitButton);
        verticalCollapsiblePane.getContentPane().add(verticalPrintSplitButton);
        verticalCollapsiblePane.getContentPane().add(verticalSettingsButton);
        verticalCollapsiblePane.getContentPane().add(verticalHelpButton);
        verticalCollapsiblePane.getContentPane().add(verticalAboutButton);

        verticalStudiesPanel = new JPanel();
        verticalStudiesPanel.setLayout(new BorderLayout());

        verticalContentPanel = new JPanel();
        VerticalStackLayout layout2 = new VerticalStackLayout(0, 0, 0);
        layout2.setFillWidth(true);
        verticalContentPanel.setLayout(layout2);

        // Studies holder above the command pane.
        verticalContentPanel.add(verticalStudiesPanel);
        verticalContentPanel.add(verticalCollapsiblePane);

        // As in the horizontal case, the pane draws no scrollbars, and verticalScrollBar takes
        // that role through a shared model.
        verticalScrollPane = new JScrollPane(verticalContentPanel);
        verticalScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        verticalScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Resize listener for the vertical scroll pane, the counterpart of FirstPaneResizeAdapter
        // on the horizontal one.
        verticalScrollPane.addComponentListener(new SecondPaneResizeAdapter(this));
        GUIUtil.disableScrollKeys(verticalScrollPane);

        // Separate scrollbar shown below the scroll pane
        verticalScrollBar = new JScrollBar();
        verticalScrollBar.setOrientation(JScrollBar.VERTICAL);
        verticalScrollBar.setUnitIncrement(10);

        // Synchronise our own scrollbar model with the model created internally
        // by the JScrollPane
        BoundedRangeModel jsm = verticalScrollPane.getVerticalScrollBar().getModel();
        BoundedRangeModel sbm = verticalScrollBar.getModel();
        sbm.setRangeProperties(jsm.getValue(), jsm.getExtent(), jsm.getMinimum(), jsm.getMaximum(),
                jsm.getValueIsAdjusting());
        verticalScrollPane.getVerticalScrollBar().setModel(sbm);

        // Wrapper whose height updateVerticalScrollBar compares with the content height.
        verticalPanel = new JPanel();
        verticalPanel.setLayout(new BorderLayout());
        verticalPanel.add(verticalScrollPane, BorderLayout.CENTER);
        verticalPanel.add(verticalScrollBar, BorderLayout.SOUTH);
    }

    /**
     * Show or hide the horizontal scroll bar
     */
    final void updateHorizontalScrollBar()
    {
        // The viewport's view is horizontalContentPanel. The external bar is shown only when the
        // content's full width exceeds the wrapper's width: for example, 500 pixels of content in
        // a 420-pixel wrapper shows the bar, while 400 pixels hides it.
        Rectangle r = horizontalScrollPane.getViewport().getView().getBounds();
        if (horizontalPanel.getBounds().width < r.width)
            horizontalScrollBar.setVisible(true);
        else
            horizontalScrollBar.setVisible(false);

        // Revalidating the wrapper lets the scroll pane take or give back the bar's space.
        horizontalPanel.validate();
    }

    /**
     * Show or hide the vertical scroll bar
     */
    final void updateVerticalScrollBar()
    {
        // Show scroll bar if needed
        Rectangle r = verticalScrollPane.getViewport().getView().getBounds();
        // Same test on heights: the bar appears only when the content is taller than
        // verticalPanel.
        if (verticalPanel.getBounds().height < r.height)
            verticalScrollBar.setVisible(true);
        else
            verticalScrollBar.setVisible(false);

        verticalPanel.validate();
    }

    /**
     * Refresh
     */
    protected void refreshLater()
    {
        // Queues a PopupMenuRefreshTask for this toolbar on the event thread.
        GUIUtil.runOnEventThread(new PopupMenuRefreshTask(this), false);
    }

    /**
     * Initialize the content
     */
    private void initContent()
    {
        // Both dock button bars receive the same frame: the left bar goes into the horizontal
        // arrangement and the top bar into the vertical one.
        DockButtonBarLeft buttonBarLeft = new DockButtonBarLeft(dockableFrame);
        horizontalStudiesPanel.add(buttonBarLeft, BorderLayout.CENTER);

        DockButtonBarTop buttonBarTop = new DockButtonBarTop(dockableFrame);
        verticalStudiesPanel.add(buttonBarTop, BorderLayout.CENTER);
    }

    /**
     * Update dock side
     */
    private void updateDockSide()
    {
        // Does nothing before the frame exists.
        if (dockableFrame != null)
        {
            int currentDockSide = dockableFrame.getContext().getCurrentDockSide();
            // Dock sides 1 and 2 select the horizontal arrangement, and 4 and 8 the vertical one;
            // any other side keeps whatever is shown. The currentLayout checks skip the rebuild
            // when the right panel is already in place.
            switch (currentDockSide)
            {
                case 1:
                case 2:
                {
                    if (currentLayout != 0)
                        showHorizontal();
                    break;
                }
                case 4:
                case 8:
                {
                    if (currentLayout != 1)
                        showVertical();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Show the horizontal toolbar
     */
    private void showHorizontal()
    {
        // removeAll drops the other arrangement's panel first, so only one sits in CENTER.
        // updateIcons then reapplies the saved collapsed state to both panes.
        removeAll();
        this.add(horizontalPanel, BorderLayout.CENTER);
        updateIcons();
        currentLayout = 0;
    }

    /**
     * Show the vertical toolbar
     */
    private void showVertical()
    {
        // Same swap as showHorizontal, using verticalPanel.
        removeAll();
        this.add(verticalPanel, BorderLayout.CENTER);
        updateIcons();
        currentLayout = 1;
    }

    /**
     * Get the DockableFrame
     * 
     * @return the DockableFrame
     */
    public DockableFrame getDockableFrame()
    {
        // Non-null once the constructor has returned.
        return dockableFrame;
    }

    /**
     * Create a dockable frame
     * 
     * @return DockableFrame
     */
    private DraggableDockableFrame createDockableFrame()
    {
        // The key includes the screen id, so each screen's toolbar has its own frame key.
        String key = "MainToolbar.DockableFrame." + viewerModel.getScreenId();
        dockableFrame = new DraggableDockableFrame(key);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setShowGripper(true);
        // The frame can be neither floated nor maximized.
        dockableFrame.setFloatable(false);
        dockableFrame.setMaximizable(false);

        Action closeAction = dockableFrame.getCloseAction();
        // Replaces the close action with a wrapper that keeps the original's values but is always
        // disabled, so the frame cannot be closed through that action.
        CloseActionWrapper wrappedCloseAction = new CloseActionWrapper(this, closeAction);
        dockableFrame.setCloseAction(wrappedCloseAction);

        // The same localized text serves as the title, side title and tab title.
        dockableFrame.setTitle(ServiceLocator.getResources().getString("mainToolbar.title"));
        dockableFrame.setSideTitle(ServiceLocator.getResources().getString("mainToolbar.title"));
        dockableFrame.setTabTitle(ServiceLocator.getResources().getString("mainToolbar.title"));

        // A third copy of the logo, at tool size, serves as the frame icon.
        SVGIcon icon = GUIUtil.loadSvgIcon("Logo.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        dockableFrame.setFrameIcon(icon);
        // This panel becomes the frame's content.
        dockableFrame.getContentPane().add(this, BorderLayout.CENTER);
        // The initial side 1 is one of the horizontal sides in updateDockSide and
        // updateDockedSize, which matches the updateDockedSize(1) call below.
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(1);
        dockableFrame.getContext().setInitIndex(0);
        // Both panes exist by now, so the saved collapsed state is applied before the frame is
        // shown.
        updateIcons();
        updateDockedSize(1);
        // The listener is added last. From here on, docking events drive updateDockSide, which
        // first puts an arrangement into this panel.
        dockableFrame.addDockableFrameListener(this);
        return dockableFrame;
    }

    /**
     * Update the dock size
     * 
     * @param dockSide
     *            the dock side
     */
    public void updateDockedSize(int dockSide)
    {
        // Update preferred size
        int nWidth = (int) horizontalContentPanel.getPreferredSize().getWidth();
        // Each wrapper's preferred size is set to its content panel's full preferred size rather
        // than the scroll pane's, so the frame sizes below fit the whole row or column.
        int nHeight = (int) horizontalContentPanel.getPreferredSize().getHeight();
        Dimension newHorizontalDimension = new Dimension(nWidth, nHeight);
        horizontalPanel.setPreferredSize(newHorizontalDimension);

        // Update preferred size
        nWidth = (int) verticalContentPanel.getPreferredSize().getWidth();
        nHeight = (int) verticalContentPanel.getPreferredSize().getHeight();
        Dimension newVerticalDimension = new Dimension(nWidth, nHeight);
        verticalPanel.setPreferredSize(newVerticalDimension);

        // Panel sizes are updated even without a frame; only the frame sizes need one.
        if (dockableFrame != null)
        {
            // The docked size adds 4 pixels to the panel's preferred size, and the undocked and
            // autohide sizes add 8. Example: a 400 x 40 horizontal panel gives undocked bounds of
            // 408 x 48 at (100, 100), a docked width of 404 and height of 44, and an autohide size
            // of 408 x 48.
            int DOCKED_EXTRA = 4; // Number of pixels
            int UNDOCKED_EXTRA = 8;
            // Sides 1 and 2 size the frame from horizontalPanel, and 4 and 8 from verticalPanel;
            // other values leave the frame sizes untouched.
            switch (dockSide)
            {
                case 1:
                case 2:
                {
                    dockableFrame.setUndockedBounds(new Rectangle(100, 100,
                            (int) horizontalPanel.getPreferredSize().getWidth() + UNDOCKED_EXTRA, (int) horizontalPanel.getPreferredSize()
                                    .getHeight()
                                    + UNDOCKED_EXTRA));
                    dockableFrame.setDockedWidth((int) horizontalPanel.getPreferredSize().getWidth() + DOCKED_EXTRA);
                    dockableFrame.setDockedHeight((int) horizontalPanel.getPreferredSize().getHeight() + DOCKED_EXTRA);
                    dockableFrame.setAutohideWidth((int) horizontalPanel.getPreferredSize().getWidth() + UNDOCKED_EXTRA);
                    dockableFrame.setAutohideHeight((int) horizontalPanel.getPreferredSize().getHeight() + UNDOCKED_EXTRA);
                    break;
                }

                case 4:
                case 8:
                {
                    dockableFrame.setUndockedBounds(new Rectangle(100, 100,
                            (int) verticalPanel.getPreferredSize().getWidth() + UNDOCKED_EXTRA, (int) verticalPanel.getPreferredSize()
                                    .getHeight()
                                    + UNDOCKED_EXTRA));
                    
                    dockableFrame.setDockedWidth((int) verticalPanel.getPreferredSize().getWidth() + DOCKED_EXTRA);
                    dockableFrame.setDockedHeight((int) verticalPanel.getPreferredSize().getHeight() + DOCKED_EXTRA);
                    dockableFrame.setAutohideWidth((int) verticalPanel.getPreferredSize().getWidth() + UNDOCKED_EXTRA);
                    dockableFrame.setAutohideHeight((int) verticalPanel.getPreferredSize().getHeight() + UNDOCKED_EXTRA);
                    
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * @see com.jidesoft.docking.event.DockableFrameDropListener#isDockingAllowed(com.jidesoft.docking.DockableFrame,
     *      java.awt.Component, int)
     */
    public boolean isDockingAllowed(final DockableFrame dockableFrame, final Component component, int dockSide)
    {
        // Only interested in handling our particular dockingframe
        if (dockableFrame.equals(this.dockableFrame))
        {
            // Reject dock side -1
            if (dockSide == -1)
                return false;

            // Use the dock side of the target frame when docking onto another frame
            if (component instanceof DockableFrame)
            {
                // When dropped onto another frame, the side that frame is docked on decides the
                // sizes.
                dockSide = ((DockableFrame) component).getContext().getCurrentDockSide();
            }
            // The frame is resized for the prospective side before the drop is allowed. Drops of
            // other frames are always allowed, and so is every side but -1 for this one.
            updateDockedSize(dockSide);
            return true;
        }
        else
            return true;
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameAdded(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameAdded(DockableFrameEvent event)
    {
        // When the frame shows up under a different docking manager than the stored one, the drop
        // listener registration moves: it is removed from the old manager, if any, and added to
        // the new one.
        if (!StringUtil.areEqual(dockingManager, event.getDockableFrame().getDockingManager()))
        {
            if (dockingManager != null)
            {
                dockingManager.removeDockableFrameDropListener(this);
            }
            dockingManager = event.getDockableFrame().getDockingManager();
            dockingManager.addDockableFrameDropListener(this);
        }
        // Runs on every add, so the first add puts an arrangement into the empty panel.
        updateDockSide();
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameAutohidden(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameAutohidden(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameAutohideShowing(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameAutohideShowing(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameActivated(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameActivated(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameDocked(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameDocked(DockableFrameEvent event)
    {
        // Sizes are updated for the new side before updateDockSide swaps the arrangement.
        updateDockedSize(event.getDockableFrame().getContext().getCurrentDockSide());
        updateDockSide();
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameDeactivated(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameDeactivated(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameFloating(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameFloating(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameHidden(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameHidden(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameMaximized(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameMaximized(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameMoved(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameMoved(DockableFrameEvent event)
    {
        // Update
        updateDockedSize(event.getDockableFrame().getContext().getCurrentDockSide());
        // A move uses the same two steps as docking, so moving to a side of the other orientation
        // resizes the frame and swaps the arrangement.
        updateDockSide();
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameRemoved(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameRemoved(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameRestored(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameRestored(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameShown(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameShown(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameTabHidden(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameTabHidden(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameTabShown(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameTabShown(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * 
     * @see com.jidesoft.docking.event.DockableFrameListener#dockableFrameTransferred(com.jidesoft.docking.event.DockableFrameEvent)
     */
    public void dockableFrameTransferred(DockableFrameEvent event)
    {
        // Ignored
    }

    /**
     * Add a popuplistener
     * 
     * @param button
     *            The button to add listener to
     */
    protected void addPopupListener(final JideSplitButton button)
    {
        // Each call adds a new PriorsMenuListener bound to the given button, so calling it twice
        // on one button attaches two listeners.
        button.addMenuListener(new PriorsMenuListener(this, button));
    }
}
