/*
 * Builds a per-screen image manipulation toolbar inside a dockable frame. It keeps two full copies
 * of its controls, a horizontal row and a vertical stack, and shows one or the other depending on
 * the side the frame is docked to. The constructor creates the icons, both control sets, the frame
 * and then the grip panels, in that order, because each later step reads fields that the earlier
 * ones fill. Add, dock and move events on the frame drive refreshLayout, which swaps the visible
 * panel, and updateDockedSize, which derives the frame's docked, autohide and undocked sizes from
 * the content's preferred size. The expand or collapse state of the grouped panes comes from a
 * PanelLayout kept in ClientSettings under the screen id, and it is applied to both copies at
 * once.
 */
package imageviewer.toolbar;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideToggleButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.PanelLayout;
import imageviewer.utility.BaselineFlowLayout;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;

import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * The panel is the frame's content and holds at most one child at a time, horizontalPanel or
 * verticalPanel in CENTER, because the switch methods call removeAll before adding. Until the
 * first docking event reaches refreshLayout it holds no child at all, since layoutMode starts at
 * -1. It listens to its own frame for add, dock and move events. It also acts as a drop listener
 * on whichever DockingManager owns that frame, so it can size the frame for the side a drag is
 * heading to.
 */
public class ImageManipToolbar
    extends JPanel
    implements DockableFrameDropListener, DockableFrameListener
{

    // DockingManager to listen to, so it can be added as drop listener etc.
    private DockingManager dockingManager = null;
    // reference to parent frame
    private DraggableDockableFrame dockableFrame = null;
    // currently active layout mode: -1 = none, 0 = horizontal, 1 = vertical
    private int layoutMode = -1;

    // master reference
    private ImageViewer viewer = null;
    // reference to associated ScreenPanel
    private ScreenPanel imageContext = null;

    // icons
    SVGIcon leftMouseIconCollapsed;
    /**
     * Each icon exists as a collapsed and an expanded instance loaded from the same SVG file.
     * Collapsed instances get getLargeIconSize() and expanded ones get getToolIconSize().
     * updateCollapseState picks the instance that matches each pane's state and sets it as the
     * pane's title icon.
     */
    SVGIcon leftMouseIconExpanded;
    SVGIcon displayOptionsIconCollapsed;
    SVGIcon displayOptionsIconExpanded;
    SVGIcon magnifierIconCollapsed;
    SVGIcon magnifierIconExpanded;
    SVGIcon windowLevelIconCollapsed;
    SVGIcon windowLevelIconExpanded;
    SVGIcon flipIconCollapsed;
    SVGIcon flipIconExpanded;
    SVGIcon keyIconCollapsed;
    SVGIcon keyIconExpanded;

    // ----------------------------------------------------------------------

    // Panel for horizontal layout
    JPanel horizontalPanel;
    // Scrollable area for horizontal layout
    private JScrollPane horizontalScrollPane;
    // Scroll bar, shown only if the content exceeds the panel
    private JScrollBar horizontalScrollBar;
    // Content panel for horizontal layout
    private JPanel horizontalContent;
    // Top Panel for horizontal layout, having BorderLayout
    private JPanel horizontalTopPanel;

    // horizontal content:
    CollapsiblePane horizontalToolAssocPane;
    /**
     * The three tool association split buttons carry the action commands 0 for the left button, 2
     * for the wheel and 1 for the right button. Each popup is filled by the layout manager with
     * the same index, so a button's command and its menu refer to the same mouse input.
     */
    private JideSplitButton leftMouseAssocButton;
    private JideSplitButton mouseWheelAssocButton;
    private JideSplitButton rightMouseAssocButton;

    /**
     * The options and reset split buttons sit directly in the content row and not inside any
     * collapsible pane, so the saved collapse flags never hide them.
     */
    private JideSplitButton opsOptionsButton;
    private JideSplitButton horizontalResetButton;

    /**
     * Display options group: text overlay toggle, reference lines, other display options and DICOM
     * info. Its expanded state follows PanelLayout.getDispOptionsExpanded and its title uses the
     * display option icons.
     */
    CollapsiblePane horizontalDisplayPane; // accordion
    private JideToggleButton textOverlaysToggle;
    private JideSplitButton refLinesButton;
    private JideSplitButton otherDisplayOptionsButton;
    private JideButton dicomInfoButton;

    /**
     * Zoom group with four buttons. Its state follows getZoomExpanded and its title uses the
     * magnifier icons.
     */
    CollapsiblePane horizontalZoomPane; // accordion
    private JideButton zoomInButton;
    private JideButton zoomResetButton;
    private JideButton zoomOutButton;
    private JideButton zoomToFitButton;

    /**
     * Contrast group holding invert, auto window and pseudo color. Its state follows
     * getContrastExpanded and its title uses the window level icons.
     */
    CollapsiblePane horizontalInvertPane; // -- accordion
    private JideButton autoWindowButton;
    private JideButton invertButton;
    private JideSplitButton pseudoColorButton;

    /**
     * Geometry group with rotation and flip buttons. Its state follows getGeomExpanded and its
     * title uses the flip icons. The whole pane is hidden when enableGeomOps is false.
     */
    CollapsiblePane horizontalRotatePane; // accordion
    private JideButton rotateCounterClockwiseButton;
    private JideButton rotateClockwiseButton;
    private JideButton flipHorizontalButton;
    private JideButton flipVerticalButton;

    /**
     * Key image group. Its state follows getKeyExpanded, and its visibility combines license flag
     * 1024 with the two key image user settings.
     */
    CollapsiblePane horizontalKeyPane; // accordion

    private JideSplitButton keyImageToggleButton;
    private JideButton viewKeyImagesButton;

    /**
     * The filter button sits at the end of the content row, outside any pane. It is shown only
     * when both enableEnhancOps and license flag 512 hold.
     */
    private JideSplitButton filterButton;


    // Panel for vertical layout
    JPanel verticalPanel;
    // Scrollable area for vertical layout
    private JScrollPane verticalScrollPane;
    // Scroll bar, shown only if the content exceeds the panel
    private JScrollBar verticalScrollBar;
    // Content panel for vertical layout
    private JPanel verticalContent;
    // Top Panel for vertical layout, having BorderLayout
    private JPanel verticalTopPanel;

    // vertical content:
    CollapsiblePane verticalToolAssocPane;
    /**
     * These are vertical twins of the horizontal buttons, created in createVerticalControls with
     * the same actions and menu fill calls. Because each twin pair shares one Action object,
     * enabling or disabling an action affects both sets together.
     */
    private JideSplitButton leftMouseAssocButtonV;
    private JideSplitButton mouseWheelAssocButtonV;
    private JideSplitButton rightMouseAssocButtonV;

    /**
     * Vertical display group. It is driven by the same getDispOptionsExpanded flag as
     * horizontalDisplayPane, so switching layouts keeps the group open or closed.
     */
    CollapsiblePane verticalDisplayPane; // accordion
    private JideToggleButton textOverlaysToggleV;
    private JideSplitButton refLinesButtonV;
    private JideSplitButton otherDisplayOptionsButtonV;
    private JideButton dicomInfoButtonV;

    CollapsiblePane verticalZoomPane; // accordion
    private JideButton zoomInButtonV;
    private JideButton zoomResetButtonV;
    private JideButton zoomOutButtonV;
    private JideButton zoomToFitButtonV;

    CollapsiblePane verticalInvertPane; // accordion
    private JideButton autoWindowButtonV;
    private JideButton invertButtonV;
    private JideSplitButton pseudoColorButtonV;

    CollapsiblePane verticalRotatePane; // accordion
    private JideButton rotateCounterClockwiseButtonV;
    private JideButton rotateClockwiseButtonV;
    private JideButton flipHorizontalButtonV;
    private JideButton flipVerticalButtonV;

    CollapsiblePane verticalKeyPane; // accordion

    private JideSplitButton keyImageToggleButtonV;
    private JideButton viewKeyImagesButtonV;

    private JideSplitButton filterButtonV;

    /**
     * The vertical options and reset buttons are declared last, but they are added to
     * verticalContent right after the tool association pane, the same position their horizontal
     * counterparts take.
     */
    private JideSplitButton opsOptionsButtonV;
    private JideSplitButton resetButtonV;


    // ----------------------------------------------------------------------
    public
    ImageManipToolbar(
        ImageViewer viewer,
        ScreenPanel imageContext )
    {
        // Both references must be set before any create method runs, because every button pulls
        // its Action from viewer or imageContext.
        this.viewer = viewer;
        this.imageContext = imageContext;

        // The tool bar consists of a scrollable panel which will present the contents
        // (i.e. the buttons) in case the docking frame is smaller than the actual
        // contents. The top-most layout is therefore BorderLayout.
        setLayout( new BorderLayout() );
        // The order of these calls matters. Icons must exist before createDockableFrame calls
        // updateCollapseState. Both control sets must exist because that call and updateDockedSize
        // touch horizontal and vertical widgets alike. The frame must exist before addGripPanels
        // hands it to the grip bars.
        createIcons();
        createHorizontalControls();
        createVerticalControls();
        // The returned frame is ignored here, because createDockableFrame already stores it in
        // dockableFrame.
        createDockableFrame();
        // This runs last so that the grip bars receive the frame created by the previous call
        // rather than null.
        addGripPanels();
    } // ImageManipToolbar() {}

    // ----------------------------------------------------------------------
    final PanelLayout getViewState()
    {
        // Looks up the layout record keyed by this screen's id. When ClientSettings has none, a
        // new PanelLayout tagged with the id is created and passed to addViewerScreenPanel.
        // Callers therefore always receive a non-null object, and a newly created one is the same
        // instance that was registered.
        PanelLayout f = ClientSettings.getInstance().findViewerPanel( imageContext.getScreenId() );
        if( f == null ) {
            f = new PanelLayout();
            f.setPanelId( imageContext.getScreenId() );
            ClientSettings.getInstance().addViewerScreenPanel( f );
        }
        return( f );
    } // final PanelLayout getViewState() {}

    // ----------------------------------------------------------------------
    // takes settings from view state and applies them to widgets
    private void updateCollapseState()
    {
        // Any exception, for example from the settings lookup, is caught and printed. Pane pairs
        // already updated keep their new state and later pairs keep their old one.
        try {
            // A single PanelLayout read drives all six groups. Each flag sets both the horizontal
            // and the vertical pane, so whichever layout is shown next displays the same open or
            // closed groups.
            final PanelLayout f = getViewState();

            // Expanded means the smaller tool-size icon and visible buttons; collapsed means the
            // large-size icon with the buttons hidden. The same pattern repeats for the five
            // groups below.
            if( f.getMouseToolsExpanded() ) {
                horizontalToolAssocPane.setIcon( leftMouseIconExpanded );
                horizontalToolAssocPane.setCollapsed( false );
                verticalToolAssocPane.setIcon( leftMouseIconExpanded );
                verticalToolAssocPane.setCollapsed( false );
            }
            else {
                horizontalToolAssocPane.setIcon( leftMouseIconCollapsed );
                horizontalToolAssocPane.setCollapsed( true );
                verticalToolAssocPane.setIcon( leftMouseIconCollapsed );
                verticalToolAssocPane.setCollapsed( true );
            }

            // The display options pair follows getDispOptionsExpanded.
            if( f.getDispOptionsExpanded() ) {
                horizontalDisplayPane.setIcon( displayOptionsIconExpanded );
                horizontalDisplayPane.setCollapsed( false );
                verticalDisplayPane.setIcon( displayOptionsIconExpanded );
                verticalDisplayPane.setCollapsed( false );
            }
            else {
                horizontalDisplayPane.setIcon( displayOptionsIconCollapsed );
                horizontalDisplayPane.setCollapsed( true );
                verticalDisplayPane.setIcon( displayOptionsIconCollapsed );
                verticalDisplayPane.setCollapsed( true );
            }

            // The zoom pair follows getZoomExpanded and swaps between the two magnifier icon
            // instances.
            if( f.getZoomExpanded() ) {
                horizontalZoomPane.setIcon( magnifierIconExpanded );
                horizontalZoomPane.setCollapsed( false );
                verticalZoomPane.setIcon( magnifierIconExpanded );
                verticalZoomPane.setCollapsed( false );
            }
            else {
                horizontalZoomPane.setIcon( magnifierIconCollapsed );
                horizontalZoomPane.setCollapsed( true );
                verticalZoomPane.setIcon( magnifierIconCollapsed );
                verticalZoomPane.setCollapsed( true );
            }

            // The contrast pair follows getContrastExpanded and uses the window level icons.
            if( f.getContrastExpanded() ) {
                horizontalInvertPane.setIcon( windowLevelIconExpanded );
                horizontalInvertPane.setCollapsed( false );
                verticalInvertPane.setIcon( windowLevelIconExpanded );
                verticalInvertPane.setCollapsed( false );
            }
            else {
                horizontalInvertPane.setIcon( windowLevelIconCollapsed );
                horizontalInvertPane.setCollapsed( true );
                verticalInvertPane.setIcon( windowLevelIconCollapsed );
                verticalInvertPane.setCollapsed( true );
            }

            // The geometry pair follows getGeomExpanded and uses the flip icons.
            if( f.getGeomExpanded() ) {
                horizontalRotatePane.setIcon( flipIconExpanded );
                horizontalRotatePane.setCollapsed( false );
                verticalRotatePane.setIcon( flipIconExpanded );
                verticalRotatePane.setCollapsed( false );
            }
            else {
                horizontalRotatePane.setIcon( flipIconCollapsed );
                horizontalRotatePane.setCollapsed( true );
                verticalRotatePane.setIcon( flipIconCollapsed );
                verticalRotatePane.setCollapsed( true );
            }

            // The key image pair follows getKeyExpanded. This is the last group, so an exception
            // raised earlier leaves this pair untouched.
            if( f.getKeyExpanded() ) {
                horizontalKeyPane.setIcon( keyIconExpanded );
                horizontalKeyPane.setCollapsed( false );
                verticalKeyPane.setIcon( keyIconExpanded );
                verticalKeyPane.setCollapsed( false );
            }
            else {
                horizontalKeyPane.setIcon( keyIconCollapsed );
                horizontalKeyPane.setCollapsed( true );
                verticalKeyPane.setIcon( keyIconCollapsed );
                verticalKeyPane.setCollapsed( true );
            }

        } // try
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    } // updateCollapseState() {}

    private void createIcons()
    {
        // Every SVG is loaded twice instead of being shared, because setPreferredSize changes the
        // icon instance itself. One object per size lets the collapsed and expanded variants keep
        // different sizes at the same time.
        leftMouseIconCollapsed = GUIUtil.loadSvgIcon( "action.imageToolAssocToLeftMouseBtn.svg" );
        // The size is square, with width equal to height. Collapsed variants use the large icon
        // size.
        leftMouseIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        leftMouseIconExpanded = GUIUtil.loadSvgIcon( "action.imageToolAssocToLeftMouseBtn.svg" );
        // Expanded variants use the tool icon size, the same size createDockableFrame gives the
        // frame icon.
        leftMouseIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );

        displayOptionsIconCollapsed = GUIUtil.loadSvgIcon( "action.imageToggleOtherDisplayOptions.svg" );
        displayOptionsIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        displayOptionsIconExpanded = GUIUtil.loadSvgIcon( "action.imageToggleOtherDisplayOptions.svg" );
        displayOptionsIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );

        magnifierIconCollapsed = GUIUtil.loadSvgIcon( "tool.Magnifier.svg" );
        magnifierIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        magnifierIconExpanded = GUIUtil.loadSvgIcon( "tool.Magnifier.svg" );
        magnifierIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );

        windowLevelIconCollapsed = GUIUtil.loadSvgIcon( "tool.WindowLevel.svg" );
        windowLevelIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        windowLevelIconExpanded = GUIUtil.loadSvgIcon( "tool.WindowLevel.svg" );
        windowLevelIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );

        // The geometry group uses the horizontal flip artwork as its title icon in both states.
        flipIconCollapsed = GUIUtil.loadSvgIcon( "action.imageFlipHorizontal.svg" );
        flipIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        flipIconExpanded = GUIUtil.loadSvgIcon( "action.imageFlipHorizontal.svg" );
        flipIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );

        keyIconCollapsed = GUIUtil.loadSvgIcon( "Key.svg" );
        keyIconCollapsed.setPreferredSize( new Dimension( GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize() ) );
        keyIconExpanded = GUIUtil.loadSvgIcon( "Key.svg" );
        keyIconExpanded.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );
    } // private void createIcons() {}


    private void createHorizontalControls()
    {

        // UI for horizontal toolbar layout
        this.leftMouseAssocButton = new JideSplitButton();
        {
            // A zero icon-text gap and centred alignment keep the split button compact inside the
            // zero-gap row layout used by the panes.
            leftMouseAssocButton.setIconTextGap( 0 );
            leftMouseAssocButton.setHorizontalAlignment( SwingConstants.CENTER );
            // This action comes from the viewer's actions manager. The zoom, invert, rotate,
            // reset, pseudo color, key and filter buttons instead take their actions from
            // imageContext, the screen this toolbar serves.
            leftMouseAssocButton.setAction( viewer.getActionsManager().getAction( "imageToolAssocToLeftMouseBtn" ) );
            // With alwaysDropdown set, a click on the main part of the button also opens the
            // popup, so the menu is the way to choose a tool for this input.
            leftMouseAssocButton.setAlwaysDropdown( true );
            leftMouseAssocButton.setActionCommand( "0" ); // image tools is associated to left mouse button
            leftMouseAssocButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // This forces the popup into a heavyweight window instead of a lightweight one painted
            // inside the frame's layered pane. Every popup on this toolbar is configured this way.
            leftMouseAssocButton.getPopupMenu().setLightWeightPopupEnabled( false );
            // populateMenu fills the popup for mouse input 0. The wheel and right button buttons
            // below repeat the call with 2 and 1.
            viewer.getLayoutManager().populateMenu( leftMouseAssocButton.getPopupMenu(), 0 );
        }

        this.mouseWheelAssocButton = new JideSplitButton();
        {
            mouseWheelAssocButton.setIconTextGap( 0 );
            mouseWheelAssocButton.setHorizontalAlignment( SwingConstants.CENTER );
            mouseWheelAssocButton.setAction( viewer.getActionsManager().getAction( "imageToolAssocToMouseWheel" ) );
            mouseWheelAssocButton.setAlwaysDropdown( true );
            mouseWheelAssocButton.setActionCommand( "2" ); // image tools is associated to mouse wheel
            mouseWheelAssocButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            mouseWheelAssocButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getLayoutManager().populateMenu( mouseWheelAssocButton.getPopupMenu(), 2 );
        }

        this.rightMouseAssocButton = new JideSplitButton();
        {
            rightMouseAssocButton.setIconTextGap( 0 );
            rightMouseAssocButton.setHorizontalAlignment( SwingConstants.CENTER );
            rightMouseAssocButton.setAction( viewer.getActionsManager().getAction( "imageToolAssocToRightMouseBtn" ) );
            rightMouseAssocButton.setAlwaysDropdown( true );
            rightMouseAssocButton.setActionCommand( "1" ); // image tools is associated to right mouse button
            rightMouseAssocButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            rightMouseAssocButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getLayoutManager().populateMenu( rightMouseAssocButton.getPopupMenu(), 1 );
        }

        // Group the three mouse tool association buttons into a Collapsible Pane:
        horizontalToolAssocPane = new CollapsiblePane();
        {
            horizontalToolAssocPane.setRotateIcon( false );
            // Every horizontal pane and the main content row use the same zero-gap
            // BaselineFlowLayout with fillHeight set, so the groups line up in one row.
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalToolAssocPane.getContentPane().setLayout( layout );
            // A one-pixel light gray line border frames the group's buttons and marks where the
            // group starts and ends.
            horizontalToolAssocPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            // Only the tool association and display panes set style 1 and a visible content
            // border. The zoom, contrast, geometry and key panes keep the default style.
            horizontalToolAssocPane.setStyle( 1 );
            horizontalToolAssocPane.setShowExpandButton( false );
            horizontalToolAssocPane.setContentBorderVisible( true );
            horizontalToolAssocPane.setContentAreaFilled( false );
            // Horizontal panes slide EAST, so opening a group widens the row. The vertical panes
            // slide SOUTH instead.
            horizontalToolAssocPane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalToolAssocPane.setTitleLabelGap( 0 );
            horizontalToolAssocPane.setIconTextGap( 0 );
            // Each of the twelve panes in the two layouts gets its own listener class, constructed
            // with this toolbar.
            horizontalToolAssocPane.addCollapsiblePaneListener( new PaneListener1( this ) );

            // The buttons appear left, wheel, right, even though their commands run 0, 2, 1.
            horizontalToolAssocPane.getContentPane().add( leftMouseAssocButton );
            horizontalToolAssocPane.getContentPane().add( mouseWheelAssocButton );
            horizontalToolAssocPane.getContentPane().add( rightMouseAssocButton );
        }

        // common options button
        this.opsOptionsButton = new JideSplitButton();
        {
            opsOptionsButton.setIconTextGap( 0 );
            opsOptionsButton.setHorizontalAlignment( SwingConstants.CENTER );
            // The options action is viewer-wide, but the menu filled below is given imageContext.
            opsOptionsButton.setAction( viewer.getActionsManager().getAction( "imageOpsOptions" ) );
            opsOptionsButton.setAlwaysDropdown( true );
            opsOptionsButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            opsOptionsButton.getPopupMenu().setLightWeightPopupEnabled( false );
            // The menu is filled with imageContext passed in, as are the reset, pseudo color, key
            // image and filter menus. The reference lines and display options menus are filled
            // without it.
            viewer.getWindowCommands().fillOpsOptionsMenu( opsOptionsButton.getPopupMenu(), imageContext );
        }

        this.horizontalResetButton = new JideSplitButton();
        {
            horizontalResetButton.setIconTextGap( 0 );
            horizontalResetButton.setHorizontalAlignment( SwingConstants.CENTER );
            // The reset action is per screen, taken from imageContext's actions manager.
            horizontalResetButton.setAction( imageContext.getActionsManager().getAction( "imageReset" ) );
            // This must follow setAction, which copies the action's name into the button text.
            // Clearing the text afterwards leaves only the icon.
            horizontalResetButton.setText( "" );
            horizontalResetButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillResetMenu( horizontalResetButton.getPopupMenu(), imageContext );
        }

        // image display options (e.g. show/hide text labels):
        //
        this.textOverlaysToggle = new JideToggleButton();
        {
            textOverlaysToggle.setAction( viewer.getActionsManager().getAction( "imageToggleTextOverlays" ) );
            // All visibility flags in this method are read from UserSettings once, at
            // construction. Nothing in this class reads them again later.
            textOverlaysToggle.setVisible( UserSettings.getInstance().overlayAllowUserSelection );
        }

        this.refLinesButton = new JideSplitButton();
        {
            refLinesButton.setIconTextGap( 0 );
            refLinesButton.setHorizontalAlignment( SwingConstants.CENTER );
            refLinesButton.setAction( viewer.getActionsManager().getAction( "imageToggleRefLines" ) );
            refLinesButton.setAlwaysDropdown( true );
            refLinesButton.getPopupMenu().setLightWeightPopupEnabled( false );
            // The reference lines menu is filled only from viewer-wide window commands, without a
            // screen argument.
            viewer.getWindowCommands().fillRefLinesMenu( refLinesButton.getPopupMenu() );
        }

        this.otherDisplayOptionsButton = new JideSplitButton();
        {
            otherDisplayOptionsButton.setIconTextGap( 0 );
            otherDisplayOptionsButton.setHorizontalAlignment( SwingConstants.CENTER );
            otherDisplayOptionsButton.setAction( viewer.getActionsManager().getAction( "imageToggleOtherDisplayOptions" ) );
            otherDisplayOptionsButton.setAlwaysDropdown( true );
            otherDisplayOptionsButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillDisplayOptionsMenu( otherDisplayOptionsButton.getPopupMenu() );
        }

        this.dicomInfoButton = new JideButton();
        {
            dicomInfoButton.setAction( imageContext.getActionsManager().getAction( "imageViewDICOMInfo" ) );
            // The DICOM info button is shown only when showImageInfo is set.
            dicomInfoButton.setVisible( UserSettings.getInstance().showImageInfo );
        }

        // Group the display option buttons into a Collapsible Pane:
        horizontalDisplayPane = new CollapsiblePane();
        {
            horizontalDisplayPane.setRotateIcon( false );
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalDisplayPane.getContentPane().setLayout( layout );
            horizontalDisplayPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            horizontalDisplayPane.setStyle( 1 );
            horizontalDisplayPane.setShowExpandButton( false );
            horizontalDisplayPane.setContentBorderVisible( true );
            horizontalDisplayPane.setContentAreaFilled( false );
            horizontalDisplayPane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalDisplayPane.setRotateIcon( false );
            horizontalDisplayPane.setTitleLabelGap( 0 );
            horizontalDisplayPane.setIconTextGap( 0 );
            // The display pane's listener is also constructed with this toolbar.
            horizontalDisplayPane.addCollapsiblePaneListener( new PaneListener6( this ) );

            // Member order in the group is overlays, reference lines, other options, DICOM info.
            // Hiding any of them does not remove it from the pane.
            horizontalDisplayPane.getContentPane().add( textOverlaysToggle );
            horizontalDisplayPane.getContentPane().add( refLinesButton );
            horizontalDisplayPane.getContentPane().add( otherDisplayOptionsButton );
            horizontalDisplayPane.getContentPane().add( dicomInfoButton );
        }

        // zoom functions:
        //
        // zoom controls:
        this.zoomInButton = new JideButton();
        {
            // Zoom actions are per screen. Focus painting is switched off and a 3-pixel margin on
            // every side matches the split buttons.
            zoomInButton.setAction( imageContext.getActionsManager().getAction( "imageZoomIn" ) );
            zoomInButton.setFocusPainted( false );
            zoomInButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomOutButton = new JideButton();
        {
            zoomOutButton.setAction( imageContext.getActionsManager().getAction( "imageZoomOut" ) );
            zoomOutButton.setFocusPainted( false );
            zoomOutButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomToFitButton = new JideButton();
        {
            zoomToFitButton.setAction( imageContext.getActionsManager().getAction( "imageZoomToFit" ) );
            zoomToFitButton.setFocusPainted( false );
            zoomToFitButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomResetButton = new JideButton();
        {
            zoomResetButton.setAction( imageContext.getActionsManager().getAction( "imageZoomReset" ) );
            zoomResetButton.setFocusPainted( false );
            zoomResetButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        horizontalZoomPane = new CollapsiblePane();
        {
            horizontalZoomPane.setRotateIcon( false );
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalZoomPane.getContentPane().setLayout( layout );
            horizontalZoomPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            horizontalZoomPane.setShowExpandButton( false );
            horizontalZoomPane.setContentAreaFilled( false );
            horizontalZoomPane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalZoomPane.setTitleLabelGap( 0 );
            horizontalZoomPane.setIconTextGap( 0 );
            // The zoom pane keeps the default style and does not call setContentBorderVisible,
            // unlike the first two panes.
            horizontalZoomPane.addCollapsiblePaneListener( new InfoPaneListener( this ) );

            // The buttons appear in the order in, out, fit, reset, which differs from the order
            // the fields are declared in.
            horizontalZoomPane.getContentPane().add( zoomInButton );
            horizontalZoomPane.getContentPane().add( zoomOutButton );
            horizontalZoomPane.getContentPane().add( zoomToFitButton );
            horizontalZoomPane.getContentPane().add( zoomResetButton );
        }

        // visualization and enhancement options:
        //
        this.invertButton = new JideButton();
        {
            // Invert acts on this screen through imageContext's action.
            invertButton.setAction( imageContext.getActionsManager().getAction( "imageInvert" ) );
            invertButton.setFocusPainted( false );
            invertButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            invertButton.setVisible( UserSettings.getInstance().enableInvert );
        }
        this.autoWindowButton = new JideButton();
        {
            // Auto window has no visibility rule. The contrast pane therefore always shows at
            // least this button, even when invert and pseudo coloring are both disabled.
            autoWindowButton.setAction( imageContext.getActionsManager().getAction( "imageAutoWindow" ) );
            autoWindowButton.setFocusPainted( false );
            autoWindowButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        // ----------------
        this.pseudoColorButton = new JideSplitButton();
        {
            pseudoColorButton.setIconTextGap( 0 );
            pseudoColorButton.setHorizontalAlignment( SwingConstants.CENTER );
            // The pseudo color menu is filled for this screen and only offered when
            // enablePseudoColoring is set.
            pseudoColorButton.setAction( imageContext.getActionsManager().getAction( "imagePseudoColor" ) );
            pseudoColorButton.setAlwaysDropdown( true );
            pseudoColorButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            pseudoColorButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillPseudoColorMenu( pseudoColorButton.getPopupMenu(), imageContext );
            // visible only if enabled in user settings:
            pseudoColorButton.setVisible( UserSettings.getInstance().enablePseudoColoring );
        }
        // ----------------
        horizontalInvertPane = new CollapsiblePane();
        {
            horizontalInvertPane.setRotateIcon( false );
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalInvertPane.getContentPane().setLayout( layout );
            horizontalInvertPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            horizontalInvertPane.setShowExpandButton( false );
            horizontalInvertPane.setContentAreaFilled( false );
            horizontalInvertPane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalInvertPane.setTitleLabelGap( 0 );
            horizontalInvertPane.setIconTextGap( 0 );
            // The contrast pane, like zoom, keeps the default pane style.
            horizontalInvertPane.addCollapsiblePaneListener( new OverlayPaneListener( this ) );

            horizontalInvertPane.getContentPane().add( invertButton );
            horizontalInvertPane.getContentPane().add( autoWindowButton );
            horizontalInvertPane.getContentPane().add( pseudoColorButton );
        }

        // functions for rotating and flipping:
        //
        this.rotateClockwiseButton = new JideButton();
        {
            // All four geometry buttons and their pane depend on enableGeomOps. Turning it off
            // hides the whole group, including its title.
            rotateClockwiseButton.setAction( imageContext.getActionsManager().getAction( "imageRotateClockwise" ) );
            rotateClockwiseButton.setFocusPainted( false );
            rotateClockwiseButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            rotateClockwiseButton.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.rotateCounterClockwiseButton = new JideButton();
        {
            rotateCounterClockwiseButton.setAction( imageContext.getActionsManager().getAction( "imageRotateCounterClockwise" ) );
            rotateCounterClockwiseButton.setFocusPainted( false );
            rotateCounterClockwiseButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            rotateCounterClockwiseButton.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.flipHorizontalButton = new JideButton();
        {
            flipHorizontalButton.setAction( imageContext.getActionsManager().getAction( "imageFlipHorizontal" ) );
            flipHorizontalButton.setFocusPainted( false );
            flipHorizontalButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            flipHorizontalButton.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.flipVerticalButton = new JideButton();
        {
            flipVerticalButton.setAction( imageContext.getActionsManager().getAction( "imageFlipVertical" ) );
            flipVerticalButton.setFocusPainted( false );
            flipVerticalButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            flipVerticalButton.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        horizontalRotatePane = new CollapsiblePane();
        {
            horizontalRotatePane.setRotateIcon( false );
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalRotatePane.getContentPane().setLayout( layout );
            horizontalRotatePane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            horizontalRotatePane.setShowExpandButton( false );
            horizontalRotatePane.setContentAreaFilled( false );
            horizontalRotatePane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalRotatePane.setTitleLabelGap( 0 );
            horizontalRotatePane.setIconTextGap( 0 );
            horizontalRotatePane.addCollapsiblePaneListener( new ThumbnailPaneListener( this ) );

            // Clockwise rotation is added first, then counter-clockwise, then the two flips.
            horizontalRotatePane.getContentPane().add( rotateClockwiseButton );
            horizontalRotatePane.getContentPane().add( rotateCounterClockwiseButton );
            horizontalRotatePane.getContentPane().add( flipHorizontalButton );
            horizontalRotatePane.getContentPane().add( flipVerticalButton );

            // visible only if enabled in user settings:
            horizontalRotatePane.setVisible( UserSettings.getInstance().enableGeomOps );
        }

        // key image functions:
        //
        this.keyImageToggleButton = new JideSplitButton();
        {
            keyImageToggleButton.setIconTextGap( 0 );
            keyImageToggleButton.setHorizontalAlignment( SwingConstants.CENTER );
            // The key image toggle is a split button whose popup is filled for this screen by
            // fillKeyImageMenu.
            keyImageToggleButton.setAction( imageContext.getActionsManager().getAction( "imageToggleKeyImage" ) );
            keyImageToggleButton.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillKeyImageMenu( keyImageToggleButton.getPopupMenu(), imageContext );
            // Only the mark button depends on enableMarkKeyImages. viewKeyImagesButton has no
            // visibility rule of its own and shows whenever its pane does.
            keyImageToggleButton.setVisible( UserSettings.getInstance().enableMarkKeyImages );
        }
        this.viewKeyImagesButton = new JideButton();
        {
            // This per-screen action is bound without extra styling, so the button keeps the
            // JideButton defaults.
            viewKeyImagesButton.setAction( imageContext.getActionsManager().getAction( "imageViewKeyImagesOfSelStudy" ) );
        }
        horizontalKeyPane = new CollapsiblePane();
        {
            horizontalKeyPane.setRotateIcon( false );
            BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
            layout.setFillHeight( true );
            horizontalKeyPane.getContentPane().setLayout( layout );
            horizontalKeyPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            horizontalKeyPane.setShowExpandButton( false );
            horizontalKeyPane.setContentAreaFilled( false );
            horizontalKeyPane.setSlidingDirection( SwingConstants.EAST ); // sliding direction
            horizontalKeyPane.setTitleLabelGap( 0 );
            horizontalKeyPane.setIconTextGap( 0 );
            horizontalKeyPane.addCollapsiblePaneListener( new ToolPaneListener( this ) );

            horizontalKeyPane.getContentPane().add( keyImageToggleButton );

            // Worked case: with flag 1024 set, enableMarkKeyImages false and enableViewKeyImages
            // true, the pane is visible and shows only the view button. With flag 1024 clear, the
            // pane is hidden whatever the user settings say.
            horizontalKeyPane.getContentPane().add( viewKeyImagesButton );

            // visible only if licensed and enabled in user settings:
            horizontalKeyPane.setVisible( DemoLicense.isFlagSet( 1024 )
                && (UserSettings.getInstance().enableMarkKeyImages
                || UserSettings.getInstance().enableViewKeyImages) );
        }

        // filter functions 
        //
        this.filterButton = new JideSplitButton();
        {
            filterButton.setIconTextGap( 0 );
            filterButton.setHorizontalAlignment( SwingConstants.CENTER );
            filterButton.setAction( imageContext.getActionsManager().getAction( "imageFilter" ) );
            filterButton.setAlwaysDropdown( true );
            filterButton.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            filterButton.getPopupMenu().setLightWeightPopupEnabled( false );
            // The filter menu is filled whether or not the button ends up visible.
            viewer.getWindowCommands().fillFilterMenu( filterButton.getPopupMenu(), imageContext );
            // visible only if enabled in user settings and licensed:
            filterButton.setVisible(
                UserSettings.getInstance().enableEnhancOps
                    && DemoLicense.isFlagSet( 512 ) );
        }

        // setup panel layout for top part
        // ------------------------------------------------------------------------------
        this.horizontalTopPanel = new JPanel();
        // The grip bar is later added to CENTER, so it fills this panel.
        horizontalTopPanel.setLayout( new BorderLayout() );

        this.horizontalContent = new JPanel();
        BaselineFlowLayout layout = new BaselineFlowLayout( 0, 0, 0 );
        layout.setFillHeight( true );
        horizontalContent.setLayout( layout );

        // The grip panel is added first, so it sits at the leading end of the row. The groups then
        // follow in a fixed order that verticalContent repeats.
        horizontalContent.add( horizontalTopPanel );
        horizontalContent.add( horizontalToolAssocPane );
        horizontalContent.add( opsOptionsButton );
        horizontalContent.add( horizontalResetButton );
        horizontalContent.add( horizontalDisplayPane );
        horizontalContent.add( horizontalZoomPane );
        horizontalContent.add( horizontalInvertPane );
        horizontalContent.add( horizontalRotatePane );
        horizontalContent.add( horizontalKeyPane );
        horizontalContent.add( filterButton );

        this.horizontalScrollPane = new JScrollPane( horizontalContent );
        // Both built-in scroll bars are suppressed. Scrolling is offered only through
        // horizontalScrollBar, which syncHorizontalScrollBar shows or hides.
        horizontalScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        horizontalScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
        // A resize listener constructed with this toolbar is attached to the scroll pane.
        horizontalScrollPane.addComponentListener( new ComponentResizeListener( this ) );
        // The scroll pane is handed to GUIUtil.disableScrollKeys before being wrapped in
        // horizontalPanel.
        GUIUtil.disableScrollKeys( horizontalScrollPane );

        // separate scroll bar sharing the model of the scroll pane's own bar
        this.horizontalScrollBar = new JScrollBar();
        horizontalScrollBar.setOrientation( JScrollBar.HORIZONTAL );
        // Each arrow click on the separate bar moves the content by 10 units of the shared model.
        horizontalScrollBar.setUnitIncrement( 10 );
        // mdl1 belongs to the scroll pane's hidden built-in bar. mdl2 belongs to the separate bar
        // that is actually shown.
        javax.swing.BoundedRangeModel mdl1 = horizontalScrollPane.getHorizontalScrollBar().getModel();
        javax.swing.BoundedRangeModel mdl2 = horizontalScrollBar.getModel();
        // The built-in model's current value, extent, minimum, maximum and adjusting flag are
        // copied first, so the swap below does not jump the view.
        mdl2.setRangeProperties( mdl1.getValue(),
            mdl1.getExtent(),
            mdl1.getMinimum(),
            mdl1.getMaximum(),
            mdl1.getValueIsAdjusting() );
        // After this swap both bars use mdl2. Dragging the visible bar moves the viewport, and
        // viewport changes move the visible bar.
        horizontalScrollPane.getHorizontalScrollBar().setModel( mdl2 );

        // The outer panel holds the scroll pane in CENTER and the separate bar beside it.
        // updateDockedSize pins its preferred size to the content's preferred size.
        horizontalPanel = new JPanel();
        horizontalPanel.setLayout( new BorderLayout() );
        horizontalPanel.add( horizontalScrollPane, BorderLayout.CENTER );
        horizontalPanel.add( horizontalScrollBar, BorderLayout.EAST );
    } // private void createHorizontalControls() {}

    // ----------------------------------------------------------------------
    // Creates a set of widgets for vertical TaskPanes, very similar to horizontal layout
    private void createVerticalControls()
    {
        // This mirrors the horizontal left button with the same action, command 0 and popup index
        // 0.
        this.leftMouseAssocButtonV = new JideSplitButton();
        {
            leftMouseAssocButtonV.setIconTextGap( 0 );
            leftMouseAssocButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            leftMouseAssocButtonV.setAction( viewer.getActionsManager().getAction( "imageToolAssocToLeftMouseBtn" ) );
            leftMouseAssocButtonV.setAlwaysDropdown( true );
            leftMouseAssocButtonV.setActionCommand( "0" ); // image tools is associated to left mouse button
            leftMouseAssocButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            leftMouseAssocButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            // The vertical popups are filled separately, because a Swing component can have only
            // one parent, so the horizontal menus cannot be reused here.
            viewer.getLayoutManager().populateMenu( leftMouseAssocButtonV.getPopupMenu(), 0 );
        }

        this.mouseWheelAssocButtonV = new JideSplitButton();
        {
            mouseWheelAssocButtonV.setIconTextGap( 0 );
            mouseWheelAssocButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            mouseWheelAssocButtonV.setAction( viewer.getActionsManager().getAction( "imageToolAssocToMouseWheel" ) );
            mouseWheelAssocButtonV.setAlwaysDropdown( true );
            mouseWheelAssocButtonV.setActionCommand( "2" ); // image tools is associated to mouse wheel
            mouseWheelAssocButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            mouseWheelAssocButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getLayoutManager().populateMenu( mouseWheelAssocButtonV.getPopupMenu(), 2 );
        }

        this.rightMouseAssocButtonV = new JideSplitButton();
        {
            rightMouseAssocButtonV.setIconTextGap( 0 );
            rightMouseAssocButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            rightMouseAssocButtonV.setAction( viewer.getActionsManager().getAction( "imageToolAssocToRightMouseBtn" ) );
            rightMouseAssocButtonV.setAlwaysDropdown( true );
            rightMouseAssocButtonV.setActionCommand( "1" ); // image tools is associated to right mouse button
            rightMouseAssocButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            rightMouseAssocButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getLayoutManager().populateMenu( rightMouseAssocButtonV.getPopupMenu(), 1 );
        }

        verticalToolAssocPane = new CollapsiblePane();
        {
            verticalToolAssocPane.setRotateIcon( false );
            // The vertical panes use VerticalStackLayout with zero gaps and fillWidth, in place of
            // the horizontal BaselineFlowLayout.
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalToolAssocPane.getContentPane().setLayout( layout );
            verticalToolAssocPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalToolAssocPane.setStyle( 1 );
            verticalToolAssocPane.setShowExpandButton( false );
            verticalToolAssocPane.setContentBorderVisible( true );
            verticalToolAssocPane.setContentAreaFilled( false );
            // The vertical panes slide SOUTH, so opening a group makes the stack taller.
            verticalToolAssocPane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalToolAssocPane.setTitleLabelGap( 0 );
            verticalToolAssocPane.setIconTextGap( 0 );
            // SeriesPaneListener is the vertical tool association pane's own listener, also
            // constructed with this toolbar.
            verticalToolAssocPane.addCollapsiblePaneListener( new SeriesPaneListener( this ) );

            verticalToolAssocPane.getContentPane().add( leftMouseAssocButtonV );
            verticalToolAssocPane.getContentPane().add( mouseWheelAssocButtonV );
            verticalToolAssocPane.getContentPane().add( rightMouseAssocButtonV );
        }

        // common options button
        this.opsOptionsButtonV = new JideSplitButton();
        {
            opsOptionsButtonV.setIconTextGap( 0 );
            opsOptionsButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            opsOptionsButtonV.setAction( viewer.getActionsManager().getAction( "imageOpsOptions" ) );
            opsOptionsButtonV.setAlwaysDropdown( true );
            opsOptionsButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            opsOptionsButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            // The vertical options menu is filled for the same screen as the horizontal one.
            viewer.getWindowCommands().fillOpsOptionsMenu( opsOptionsButtonV.getPopupMenu(), imageContext );
        }

        this.resetButtonV = new JideSplitButton();
        {
            resetButtonV.setIconTextGap( 0 );
            resetButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            resetButtonV.setAction( imageContext.getActionsManager().getAction( "imageReset" ) );
            // As on the horizontal twin, the text is cleared after setAction, leaving an icon-only
            // reset button.
            resetButtonV.setText( "" );
            resetButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillResetMenu( resetButtonV.getPopupMenu(), imageContext );
        }

        this.textOverlaysToggleV = new JideToggleButton();
        {
            textOverlaysToggleV.setAction( viewer.getActionsManager().getAction( "imageToggleTextOverlays" ) );
            // The vertical overlay toggle follows the same setting as its horizontal twin, so both
            // sets show the same buttons.
            textOverlaysToggleV.setVisible( UserSettings.getInstance().overlayAllowUserSelection );
        }

        this.refLinesButtonV = new JideSplitButton();
        {
            refLinesButtonV.setIconTextGap( 0 );
            refLinesButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            refLinesButtonV.setAction( viewer.getActionsManager().getAction( "imageToggleRefLines" ) );
            refLinesButtonV.setAlwaysDropdown( true );
            refLinesButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillRefLinesMenu( refLinesButtonV.getPopupMenu() );
        }

        this.otherDisplayOptionsButtonV = new JideSplitButton();
        {
            otherDisplayOptionsButtonV.setIconTextGap( 0 );
            otherDisplayOptionsButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            otherDisplayOptionsButtonV.setAction( viewer.getActionsManager().getAction( "imageToggleOtherDisplayOptions" ) );
            otherDisplayOptionsButtonV.setAlwaysDropdown( true );
            otherDisplayOptionsButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillDisplayOptionsMenu( otherDisplayOptionsButtonV.getPopupMenu() );
        }

        this.dicomInfoButtonV = new JideButton();
        {
            dicomInfoButtonV.setAction( imageContext.getActionsManager().getAction( "imageViewDICOMInfo" ) );
            dicomInfoButtonV.setVisible( UserSettings.getInstance().showImageInfo );
        }

        // Like its horizontal twin, the vertical display pane uses style 1 and a visible content
        // border.
        verticalDisplayPane = new CollapsiblePane();
        {
            verticalDisplayPane.setRotateIcon( false );
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalDisplayPane.getContentPane().setLayout( layout );
            verticalDisplayPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalDisplayPane.setStyle( 1 );
            verticalDisplayPane.setShowExpandButton( false );
            verticalDisplayPane.setContentBorderVisible( true );
            verticalDisplayPane.setContentAreaFilled( false );
            verticalDisplayPane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalDisplayPane.setTitleLabelGap( 0 );
            verticalDisplayPane.setIconTextGap( 0 );
            // The vertical display pane registers ImagePaneListener.
            verticalDisplayPane.addCollapsiblePaneListener( new ImagePaneListener( this ) );

            verticalDisplayPane.getContentPane().add( textOverlaysToggleV );
            verticalDisplayPane.getContentPane().add( refLinesButtonV );
            verticalDisplayPane.getContentPane().add( otherDisplayOptionsButtonV );
            verticalDisplayPane.getContentPane().add( dicomInfoButtonV );
        }

        // zoom functions:
        //
        // zoom controls:
        this.zoomInButtonV = new JideButton();
        {
            // The vertical zoom buttons bind the same per-screen zoom actions as the horizontal
            // set.
            zoomInButtonV.setAction( imageContext.getActionsManager().getAction( "imageZoomIn" ) );
            zoomInButtonV.setFocusPainted( false );
            zoomInButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomOutButtonV = new JideButton();
        {
            zoomOutButtonV.setAction( imageContext.getActionsManager().getAction( "imageZoomOut" ) );
            zoomOutButtonV.setFocusPainted( false );
            zoomOutButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomToFitButtonV = new JideButton();
        {
            zoomToFitButtonV.setAction( imageContext.getActionsManager().getAction( "imageZoomToFit" ) );
            zoomToFitButtonV.setFocusPainted( false );
            zoomToFitButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        this.zoomResetButtonV = new JideButton();
        {
            zoomResetButtonV.setAction( imageContext.getActionsManager().getAction( "imageZoomReset" ) );
            zoomResetButtonV.setFocusPainted( false );
            zoomResetButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        verticalZoomPane = new CollapsiblePane();
        {
            verticalZoomPane.setRotateIcon( false );
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalZoomPane.getContentPane().setLayout( layout );
            verticalZoomPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalZoomPane.setShowExpandButton( false );
            verticalZoomPane.setContentAreaFilled( false );
            verticalZoomPane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalZoomPane.setTitleLabelGap( 0 );
            verticalZoomPane.setIconTextGap( 0 );
            // The vertical zoom pane's listener is PaneListener2.
            verticalZoomPane.addCollapsiblePaneListener( new PaneListener2( this ) );

            verticalZoomPane.getContentPane().add( zoomInButtonV );
            verticalZoomPane.getContentPane().add( zoomOutButtonV );
            verticalZoomPane.getContentPane().add( zoomToFitButtonV );
            verticalZoomPane.getContentPane().add( zoomResetButtonV );
        }

        // visualization and enhancement options:
        //
        this.invertButtonV = new JideButton();
        {
            invertButtonV.setAction( imageContext.getActionsManager().getAction( "imageInvert" ) );
            invertButtonV.setFocusPainted( false );
            invertButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // Invert visibility again follows enableInvert.
            invertButtonV.setVisible( UserSettings.getInstance().enableInvert );
        }
        this.autoWindowButtonV = new JideButton();
        {
            autoWindowButtonV.setAction( imageContext.getActionsManager().getAction( "imageAutoWindow" ) );
            autoWindowButtonV.setFocusPainted( false );
            autoWindowButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
        }
        // ----------------
        this.pseudoColorButtonV = new JideSplitButton();
        {
            pseudoColorButtonV.setIconTextGap( 0 );
            pseudoColorButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            pseudoColorButtonV.setAction( imageContext.getActionsManager().getAction( "imagePseudoColor" ) );
            pseudoColorButtonV.setAlwaysDropdown( true );
            pseudoColorButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            pseudoColorButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            // The vertical pseudo color popup is filled separately for the same screen.
            viewer.getWindowCommands().fillPseudoColorMenu( pseudoColorButtonV.getPopupMenu(), imageContext );
            // visible only if enabled in user settings:
            pseudoColorButtonV.setVisible( UserSettings.getInstance().enablePseudoColoring );
        }
        // ----------------
        verticalInvertPane = new CollapsiblePane();
        {
            verticalInvertPane.setRotateIcon( false );
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalInvertPane.getContentPane().setLayout( layout );
            verticalInvertPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalInvertPane.setShowExpandButton( false );
            verticalInvertPane.setContentAreaFilled( false );
            verticalInvertPane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalInvertPane.setTitleLabelGap( 0 );
            verticalInvertPane.setIconTextGap( 0 );
            // The vertical contrast pane's listener is PaneListener3.
            verticalInvertPane.addCollapsiblePaneListener( new PaneListener3( this ) );

            verticalInvertPane.getContentPane().add( invertButtonV );
            verticalInvertPane.getContentPane().add( autoWindowButtonV );
            verticalInvertPane.getContentPane().add( pseudoColorButtonV );
        }

        // functions for rotating and flipping:
        //
        this.rotateClockwiseButtonV = new JideButton();
        {
            // The vertical rotation and flip buttons follow enableGeomOps like their horizontal
            // twins.
            rotateClockwiseButtonV.setAction( imageContext.getActionsManager().getAction( "imageRotateClockwise" ) );
            rotateClockwiseButtonV.setFocusPainted( false );
            rotateClockwiseButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            rotateClockwiseButtonV.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.rotateCounterClockwiseButtonV = new JideButton();
        {
            rotateCounterClockwiseButtonV.setAction( imageContext.getActionsManager().getAction( "imageRotateCounterClockwise" ) );
            rotateCounterClockwiseButtonV.setFocusPainted( false );
            rotateCounterClockwiseButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            rotateCounterClockwiseButtonV.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.flipHorizontalButtonV = new JideButton();
        {
            flipHorizontalButtonV.setAction( imageContext.getActionsManager().getAction( "imageFlipHorizontal" ) );
            flipHorizontalButtonV.setFocusPainted( false );
            flipHorizontalButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            flipHorizontalButtonV.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        this.flipVerticalButtonV = new JideButton();
        {
            flipVerticalButtonV.setAction( imageContext.getActionsManager().getAction( "imageFlipVertical" ) );
            flipVerticalButtonV.setFocusPainted( false );
            flipVerticalButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            // visible only if enabled in user settings:
            flipVerticalButtonV.setVisible( UserSettings.getInstance().enableGeomOps );
        }
        verticalRotatePane = new CollapsiblePane();
        {
            verticalRotatePane.setRotateIcon( false );
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalRotatePane.getContentPane().setLayout( layout );
            verticalRotatePane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalRotatePane.setShowExpandButton( false );
            verticalRotatePane.setContentAreaFilled( false );
            verticalRotatePane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalRotatePane.setTitleLabelGap( 0 );
            verticalRotatePane.setIconTextGap( 0 );
            // The vertical geometry pane's listener is PaneListener4.
            verticalRotatePane.addCollapsiblePaneListener( new PaneListener4( this ) );

            verticalRotatePane.getContentPane().add( rotateClockwiseButtonV );
            verticalRotatePane.getContentPane().add( rotateCounterClockwiseButtonV );
            verticalRotatePane.getContentPane().add( flipHorizontalButtonV );
            verticalRotatePane.getContentPane().add( flipVerticalButtonV );

            // The pane is hidden together with its buttons when geometry operations are disabled.
            verticalRotatePane.setVisible( UserSettings.getInstance().enableGeomOps );
        }

        // key image functions:
        //
        this.keyImageToggleButtonV = new JideSplitButton();
        {
            keyImageToggleButtonV.setIconTextGap( 0 );
            keyImageToggleButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            keyImageToggleButtonV.setAction( imageContext.getActionsManager().getAction( "imageToggleKeyImage" ) );
            keyImageToggleButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            viewer.getWindowCommands().fillKeyImageMenu( keyImageToggleButtonV.getPopupMenu(), imageContext );
            // In the vertical set too, only the mark button depends on enableMarkKeyImages.
            keyImageToggleButtonV.setVisible( UserSettings.getInstance().enableMarkKeyImages );
        }
        this.viewKeyImagesButtonV = new JideButton();
        {
            viewKeyImagesButtonV.setAction( imageContext.getActionsManager().getAction( "imageViewKeyImagesOfSelStudy" ) );
        }
        verticalKeyPane = new CollapsiblePane();
        {
            verticalKeyPane.setRotateIcon( false );
            VerticalStackLayout layout = new VerticalStackLayout( 0, 0, 0 );
            layout.setFillWidth( true );
            verticalKeyPane.getContentPane().setLayout( layout );
            verticalKeyPane.getContentPane().setBorder( BorderFactory.createLineBorder( java.awt.Color.LIGHT_GRAY, 1 ) );

            verticalKeyPane.setShowExpandButton( false );
            verticalKeyPane.setContentAreaFilled( false );
            verticalKeyPane.setSlidingDirection( SwingConstants.SOUTH ); // sliding direction
            verticalKeyPane.setTitleLabelGap( 0 );
            verticalKeyPane.setIconTextGap( 0 );
            // The vertical key pane's listener is PaneListener5.
            verticalKeyPane.addCollapsiblePaneListener( new PaneListener5( this ) );

            verticalKeyPane.getContentPane().add( keyImageToggleButtonV );
            verticalKeyPane.getContentPane().add( viewKeyImagesButtonV );

            // visible only if licensed and enabled in user settings:
            verticalKeyPane.setVisible( DemoLicense.isFlagSet( 1024 )
                && (UserSettings.getInstance().enableMarkKeyImages || UserSettings.getInstance().enableViewKeyImages) );
        }

        // filter functions 
        //
        this.filterButtonV = new JideSplitButton();
        {
            filterButtonV.setIconTextGap( 0 );
            filterButtonV.setHorizontalAlignment( SwingConstants.CENTER );
            filterButtonV.setAction( imageContext.getActionsManager().getAction( "imageFilter" ) );
            filterButtonV.setAlwaysDropdown( true );
            filterButtonV.setMargin( new java.awt.Insets( 3, 3, 3, 3 ) );
            filterButtonV.getPopupMenu().setLightWeightPopupEnabled( false );
            // The vertical filter menu is filled for the same screen, and its visibility follows
            // the same setting and flag as the horizontal one.
            viewer.getWindowCommands().fillFilterMenu( filterButtonV.getPopupMenu(), imageContext );
            // visible only if enabled in user settings and licensed:
            filterButtonV.setVisible(
                UserSettings.getInstance().enableEnhancOps
                    && DemoLicense.isFlagSet( 512 ) );
        }

        // setup panel layout for top part
        // ------------------------------------------------------------------------------
        this.verticalTopPanel = new JPanel();
        // The vertical top panel receives the DockButtonBarTop grip in CENTER.
        verticalTopPanel.setLayout( new BorderLayout() );

        this.verticalContent = new JPanel();
        VerticalStackLayout layoutV = new VerticalStackLayout( 0, 0, 0 );
        layoutV.setFillWidth( true );
        verticalContent.setLayout( layoutV );

        // The vertical stack repeats the horizontal order from top to bottom, beginning with the
        // grip panel.
        verticalContent.add( verticalTopPanel );
        verticalContent.add( verticalToolAssocPane );
        verticalContent.add( opsOptionsButtonV );
        verticalContent.add( resetButtonV );
        verticalContent.add( verticalDisplayPane );
        verticalContent.add( verticalZoomPane );
        verticalContent.add( verticalInvertPane );
        verticalContent.add( verticalRotatePane );
        verticalContent.add( verticalKeyPane );
        verticalContent.add( filterButtonV );

        verticalScrollPane = new JScrollPane( verticalContent );
        verticalScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        verticalScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
        // The vertical scroll pane gets its own resize listener, DetailResizeListener, constructed
        // with this toolbar.
        verticalScrollPane.addComponentListener( new DetailResizeListener( this ) );
        GUIUtil.disableScrollKeys( verticalScrollPane );

        // separate scroll bar sharing the model of the scroll pane's own bar
        this.verticalScrollBar = new JScrollBar();
        verticalScrollBar.setOrientation( JScrollBar.VERTICAL );
        // The vertical bar also moves 10 units per arrow click.
        verticalScrollBar.setUnitIncrement( 10 );
        // The same model swap as in the horizontal set: copy the built-in vertical bar's range
        // into the separate bar's model, then install that model on the built-in bar.
        javax.swing.BoundedRangeModel mdl1 = verticalScrollPane.getVerticalScrollBar().getModel();
        javax.swing.BoundedRangeModel mdl2 = verticalScrollBar.getModel();
        mdl2.setRangeProperties(
            mdl1.getValue(),
            mdl1.getExtent(),
            mdl1.getMinimum(),
            mdl1.getMaximum(),
            mdl1.getValueIsAdjusting() );
        verticalScrollPane.getVerticalScrollBar().setModel( mdl2 );

        // verticalPanel pairs the scroll pane in CENTER with the separate vertical bar.
        verticalPanel = new JPanel();
        verticalPanel.setLayout( new BorderLayout() );
        verticalPanel.add( verticalScrollPane, BorderLayout.CENTER );
        verticalPanel.add( verticalScrollBar, BorderLayout.SOUTH );
    } // private void createVerticalControls() {}

    // ----------------------------------------------------------------------
    // update scroll bar:
    final void syncHorizontalScrollBar()
    {
        // Compares the panel's current width with the full width of the content inside the
        // viewport. For example, a panel 400 pixels wide with a 520-pixel row shows the bar, while
        // a 380-pixel row hides it. Equal widths count as fitting.
        java.awt.Rectangle bounds = horizontalScrollPane.getViewport().getView().getBounds();
        if( horizontalPanel.getBounds().width < bounds.width ) {
            // comp size is  small -- value (visible + hidden) exceeds available view size
            horizontalScrollBar.setVisible( true );
        }
        else {
            horizontalScrollBar.setVisible( false );
        }
        // validate re-runs the panel's BorderLayout so the space for the bar is given or taken
        // back right away.
        horizontalPanel.validate();
    } // final void syncHorizontalScrollBar() {}

    // ----------------------------------------------------------------------
    final void syncVerticalScrollBar()
    {
        // Same test on heights. For example, a 300-pixel-high panel with a 450-pixel stack shows
        // the bar.
        java.awt.Rectangle bounds = verticalScrollPane.getViewport().getView().getBounds();
        if( verticalPanel.getBounds().height < bounds.height ) {
            // comp size is  small -- value (visible + hidden) exceeds available view size
            verticalScrollBar.setVisible( true );
        }
        else {
            verticalScrollBar.setVisible( false );
        }
        // The panel is laid out again after the bar's visibility may have changed.
        verticalPanel.validate();
    } // final void syncVerticalScrollBar() {}

    // ----------------------------------------------------------------------
    // adds one panel to the top of the horizontal layout and one to the top of the vertical layout
    private void addGripPanels()
    {
        // Both grip bars receive dockableFrame, so this method relies on createDockableFrame
        // having run. Each grip goes into the top panel that leads its layout.
        final DockButtonBarLeft gripH = new DockButtonBarLeft( dockableFrame );
        horizontalTopPanel.add( gripH, BorderLayout.CENTER );
        final DockButtonBarTop gripV = new DockButtonBarTop( dockableFrame );
        verticalTopPanel.add( gripV, BorderLayout.CENTER );
    }

    // Switches between vertical and horizontal layout of the contents,
    // depending on the side the frame is docked to
    private void refreshLayout()
    {
        // Without a frame there is no dock side to read, and the current child stays as it is.
        if( dockableFrame != null ) {
            // Example: a frame docked EAST while layoutMode is 0 switches to vertical and sets
            // layoutMode to 1. A second EAST event then finds layoutMode 1 and does nothing.
            switch( dockableFrame.getContext().getCurrentDockSide() ) {
                case DockContext.DOCK_SIDE_NORTH:
                case DockContext.DOCK_SIDE_SOUTH:
                    if( layoutMode != 0 ) {
                        switchToHorizontalLayout();
                    }
                    break;
                case DockContext.DOCK_SIDE_EAST:
                case DockContext.DOCK_SIDE_WEST:
                    if( layoutMode != 1 ) {
                        switchToVerticalLayout();
                    }
                    break;
                // Any other side value leaves the current panel and layoutMode unchanged. A first
                // event with such a side therefore leaves the toolbar without a child.
                default:
                    break;
            } //switch( dockableFrame.getContext().getCurrentDockSide() ) {
        } // if( dockableFrame != null ) {
    }

    private void switchToHorizontalLayout()
    {
        // re-assign scroll pane to panel
        removeAll();
        // The horizontal panel fills this toolbar's BorderLayout center.
        add( horizontalPanel, BorderLayout.CENTER );
        // transfer expand/collapse state to widgets:
        updateCollapseState();
        // The mode is recorded after the swap, so refreshLayout skips further horizontal requests.
        layoutMode = 0;
    }

    private void switchToVerticalLayout()
    {
        // re-assign scroll pane to panel
        removeAll();
        // The vertical panel takes the CENTER slot that removeAll freed.
        add( verticalPanel, BorderLayout.CENTER );
        // transfer expand/collapse state to widgets:
        updateCollapseState();
        // Mode 1 makes refreshLayout ignore later EAST and WEST events until the side changes to
        // NORTH or SOUTH.
        layoutMode = 1;
    }

    // ----------------------------------------------------------------------
    public DockableFrame getDockableFrame()
    {
        // Returns the DraggableDockableFrame typed as DockableFrame. The constructor always
        // creates it, so it is not null once construction finishes.
        return dockableFrame;
    }

    // ----------------------------------------------------------------------
    // creates the dockable frame -- set sizes, ID, Icon etc.
    private DraggableDockableFrame createDockableFrame()
    {

        // The key ends with the screen id, so each screen's toolbar frame gets its own key. For
        // example, screen id 3 yields ImageManipToolbar.DockableFrame.3.
        dockableFrame = new DraggableDockableFrame(
                "ImageManipToolbar.DockableFrame." + imageContext.getScreenId() );
        dockableFrame.setAvailableButtons( 6 );
        // The gripper is shown, while floating and maximizing are switched off for this frame.
        dockableFrame.setShowGripper( true );
        dockableFrame.setFloatable( false );
        dockableFrame.setMaximizable( false );
        // we wrap the "close"-button functionality with a custom action
        final Action a1 = dockableFrame.getCloseAction();
        // The frame's original close action is read before it is replaced, then wrapped together
        // with this toolbar in DetailDelegatingAction, which becomes the new close action.
        final DetailDelegatingAction a2 = new DetailDelegatingAction( this, a1 );
        dockableFrame.setCloseAction( a2 );
        // A single resource string, imageManipToolbar.title, serves as the title, side title and
        // tab title.
        dockableFrame.setTitle(
            ServiceLocator.getResources().getString( "imageManipToolbar.title" ) );
        dockableFrame.setSideTitle(
            ServiceLocator.getResources().getString( "imageManipToolbar.title" ) );
        dockableFrame.setTabTitle(
            ServiceLocator.getResources().getString( "imageManipToolbar.title" ) );
        // The frame icon comes from Image.svg at tool icon size.
        final SVGIcon i = GUIUtil.loadSvgIcon( "Image.svg" );
        i.setPreferredSize( new Dimension( GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize() ) );
        dockableFrame.setFrameIcon( i );
        // The toolbar is added as the frame content while it is still empty. Its layout panel
        // arrives through refreshLayout on the first add or dock event.
        dockableFrame.getContentPane().add( this, BorderLayout.CENTER );
        // set position and size information
        dockableFrame.getContext().setInitMode( 4 );
        dockableFrame.getContext().setInitSide( DockContext.DOCK_SIDE_NORTH ); // north
        dockableFrame.getContext().setInitIndex( 1 ); // position #1

        // Collapse state is applied before sizes are measured, so the preferred sizes used next
        // reflect which groups are open.
        updateCollapseState();
        // Sizes are precomputed for NORTH, the same side the frame is told to start on.
        updateDockedSize( DockContext.DOCK_SIDE_NORTH );

        // The listener is registered last. From here on, add, dock and move events drive
        // refreshLayout and updateDockedSize.
        dockableFrame.addDockableFrameListener( this );

        return( dockableFrame );
    } // private DraggableDockableFrame createDockableFrame() {}

    // ----------------------------------------------------------------------
    // objects listen to this if frame is modified (i.e. dragged or docking)
    public void updateDockedSize( final int dockSide )
    {

        // twice because height/width for horizontal vs vertical is used differently!
        final int w1 = (int)this.horizontalContent.getPreferredSize().getWidth();
        // Each panel's preferred size is pinned to its content's preferred size, without the
        // separate scroll bar. Both panels are refreshed whatever side is passed.
        final int h1 = (int)this.horizontalContent.getPreferredSize().getHeight();
        final java.awt.Dimension dim1 = new java.awt.Dimension( w1, h1 );
        horizontalPanel.setPreferredSize( dim1 );

        final int w2 = (int)this.verticalContent.getPreferredSize().getWidth();
        final int h2 = (int)this.verticalContent.getPreferredSize().getHeight();
        final java.awt.Dimension dim2 = new java.awt.Dimension( w2, h2 );
        // The vertical panel is pinned the same way, so a later switch finds its size already
        // current.
        verticalPanel.setPreferredSize( dim2 );

        // Docked sizes add 4 pixels. Undocked bounds and autohide sizes add 8.
        final int dockedMargin = 4;
        final int frameMargin = 8;

        // This guards calls made before the frame exists.
        if( dockableFrame != null ) {
            // adjusts parameters depending on where it's docked
            switch( dockSide ) {
                case DockContext.DOCK_SIDE_NORTH:
                case DockContext.DOCK_SIDE_SOUTH:
                    // Example: a horizontal content of 600 by 40 gives undocked bounds of 608 by
                    // 48 at 100,100, a docked size of 604 by 44 and an autohide size of 608 by 48.
                    // The double sizes are truncated by the int casts.
                    dockableFrame.setUndockedBounds(
                        new Rectangle(
                            100,
                            100,
                            (int)this.horizontalPanel.getPreferredSize().getWidth()
                            + frameMargin,
                            (int)this.horizontalPanel.getPreferredSize().getHeight()
                            + frameMargin ) );
                    dockableFrame.setDockedWidth( (int)this.horizontalPanel.getPreferredSize().getWidth() + dockedMargin );
                    dockableFrame.setDockedHeight( (int)this.horizontalPanel.getPreferredSize().getHeight() + dockedMargin );
                    dockableFrame.setAutohideWidth( (int)this.horizontalPanel.getPreferredSize().getWidth() + frameMargin );
                    dockableFrame.setAutohideHeight( (int)this.horizontalPanel.getPreferredSize().getHeight() + frameMargin );
                    break;
                case DockContext.DOCK_SIDE_EAST:
                case DockContext.DOCK_SIDE_WEST:
                    // Example: a vertical stack of 44 by 500 gives undocked bounds of 52 by 508, a
                    // docked size of 48 by 504 and an autohide size of 52 by 508.
                    dockableFrame.setUndockedBounds(
                        new Rectangle(
                            100,
                            100,
                            (int)this.verticalPanel.getPreferredSize().getWidth()
                            + frameMargin,
                            (int)this.verticalPanel.getPreferredSize().getHeight()
                            + frameMargin ) );
                    dockableFrame.setDockedWidth( (int)this.verticalPanel.getPreferredSize().getWidth() + dockedMargin );
                    dockableFrame.setDockedHeight( (int)this.verticalPanel.getPreferredSize().getHeight() + dockedMargin );
                    dockableFrame.setAutohideWidth( (int)this.verticalPanel.getPreferredSize().getWidth() + frameMargin );
                    dockableFrame.setAutohideHeight( (int)this.verticalPanel.getPreferredSize().getHeight() + frameMargin );
                    // No other side value has a case, so for those sides only the panels'
                    // preferred sizes change and the frame's sizes keep their last values.
                    break;
            } // switch
        }
    } // public void updateDockedSize( final int dockSide ) {}

    @Override
    // return false if it's disallowed to dock the moving frame to certain sides
    public boolean isDockingAllowed( DockableFrame frame, java.awt.Component component, int side )
    {
        // Only this toolbar's own frame is checked. Every other frame passes straight through to
        // the true result.
        if( frame.equals( dockableFrame ) ) {
            // A side of -1 refuses the drop for this frame.
            if( side == -1 ) {
                return( false );
            }
            // When the drop target is another frame, its current dock side replaces the requested
            // side, so the sizes match where the frame would end up.
            if( component instanceof DockableFrame ) {
                side = ((DockableFrame)component).getContext().getCurrentDockSide();
            }
            // This check also precomputes the sizes for the target side, before the dock or move
            // event arrives.
            updateDockedSize( side );
        }
        return( true );
    } // public boolean isDockingAllowed( DockableFrame frame, Component component, int side ) {}

    // ----------------------------------------------------------------------
    @Override
    public void dockableFrameAdded( final DockableFrameEvent dockableFrameEvent )
    {
        // Drop listening follows the frame's manager. When the manager differs from the one
        // stored, the toolbar is removed from the old manager, if any, and added to the new one,
        // which is what makes isDockingAllowed get called.
        if( !StringUtil.areEqual( dockingManager, dockableFrameEvent.getDockableFrame().getDockingManager() ) ) {
            // re-register as drop listener when the containing DockingManager changes
            if( dockingManager != null ) {
                dockingManager.removeDockableFrameDropListener( this );
            }
            dockingManager = dockableFrameEvent.getDockableFrame().getDockingManager();
            // The new manager is stored before the registration, so a later event with the same
            // manager skips this block.
            dockingManager.addDockableFrameDropListener( this );
        }
        // change layout when event occurs:
        refreshLayout();
    } // public void dockableFrameAdded( final DockableFrameEvent e )

    // occurs if a docked window changes state
    @Override
    public void dockableFrameDocked( final DockableFrameEvent dockableFrameEvent )
    {
        // change layout if frame's docking side is different from actual layout
        updateDockedSize( dockableFrameEvent.getDockableFrame().getContext().getCurrentDockSide() );
        // Sizes are updated for the new side first, then the panel matching that side is shown.
        refreshLayout();
    }

    @Override
    public void dockableFrameMoved( final DockableFrameEvent dockableFrameEvent )
    {
        // change layout if frame's docking side is different from actual layout
        updateDockedSize( dockableFrameEvent.getDockableFrame().getContext().getCurrentDockSide() );
        // A move runs the same two steps as a dock, so dragging between sides both resizes the
        // frame and switches the layout.
        refreshLayout();
    }

    /**
     * The remaining DockableFrameListener callbacks, from activation through transfer, are empty.
     * Layout and sizes change only in the added, docked and moved handlers.
     */
    @Override
    public void dockableFrameActivated( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Autohiding uses the autohide width and height already set by updateDockedSize.
     */
    @Override
    public void dockableFrameAutohidden( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Showing an autohidden frame triggers no resizing here.
     */
    @Override
    public void dockableFrameAutohideShowing( final DockableFrameEvent dockableFrameEvent )
    {
    }

    @Override
    public void dockableFrameDeactivated( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Floating is disabled in createDockableFrame, and this handler does nothing either way.
     */
    @Override
    public void dockableFrameFloating( final DockableFrameEvent dockableFrameEvent )
    {
    }

    @Override
    public void dockableFrameHidden( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Maximizing is disabled on the frame, and this handler leaves state unchanged.
     */
    @Override
    public void dockableFrameMaximized( final DockableFrameEvent dockableFrameEvent )
    {

    }

    /**
     * The stored dockingManager is kept when this callback fires.
     */
    @Override
    public void dockableFrameRemoved( final DockableFrameEvent dockableFrameEvent )
    {

    }

    /**
     * Restoring does not re-run refreshLayout.
     */
    @Override
    public void dockableFrameRestored( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Showing the frame keeps the panel chosen by the last add, dock or move event.
     */
    @Override
    public void dockableFrameShown( final DockableFrameEvent dockableFrameEvent )
    {
    }

    @Override
    public void dockableFrameTabHidden( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * Tab visibility changes do not affect the toolbar's content.
     */
    @Override
    public void dockableFrameTabShown( final DockableFrameEvent dockableFrameEvent )
    {
    }

    /**
     * A change of manager is detected only in dockableFrameAdded, by comparing managers. This
     * callback does nothing.
     */
    @Override
    public void dockableFrameTransferred( final DockableFrameEvent dockableFrameEvent )
    {

    }
}
