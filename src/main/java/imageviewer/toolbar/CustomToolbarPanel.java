/*
 * Builds a dockable toolbar with one button for each display set in the server settings, shown
 * inside a collapsible pane. Two complete layouts exist side by side: a horizontal row and a
 * vertical stack, each with its own buttons, scroll pane and external scroll bar. The panel wraps
 * itself in a DraggableDockableFrame and listens to that frame. When the frame is added, docked or
 * moved, updateSizes resizes the frame for the dock side and updateLayoutForDockSide installs
 * whichever layout suits that side. Both panes collapse or expand together, following the expanded
 * flag in this screen's PanelLayout from the client settings.
 */
package imageviewer.toolbar;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.ConfigItemBase;
import imageviewer.hanging.PanelLayout;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.utility.BaselineFlowLayout;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.VerticalStackLayout;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A panel with custom toolbar content.
 */
public class CustomToolbarPanel extends JPanel implements DockableFrameDropListener, DockableFrameListener {

	/**
	 * Restricted mode of the side panel: the display settings then lock the screen choice unless
	 * expert display mode is on.
	 */
	public static boolean restrictedMode = false;

	/**
	 * Docking manager this panel is registered with as a drop listener. It is set and replaced in
	 * dockableFrameAdded, and the old registration is removed before the new one is added.
	 */
	private DockingManager dockingManager = null;

	/**
	 * Frame that wraps this panel. It is created by createDockableFrame during construction and is
	 * null before that, which is why the docking methods check it.
	 */
	private DraggableDockableFrame dockableFrame = null;

	/**
	 * Layout currently installed: -1 means none yet, 0 horizontal and 1 vertical. Only
	 * showHorizontal and showVertical change it.
	 */
	private int layoutMode = -1;
	private ImageViewer imageViewer = null;
	private ScreenPanel viewerContext = null;
	
	/**
	 * The same logo file sized two ways: the small icon marks a collapsed pane and the large one
	 * an expanded pane.
	 */
	SVGIcon smallLogoIcon;
	SVGIcon largeLogoIcon;
	
	// ---------------------------------------------------------------------------------
    // GUI - Docking horizontal
	// ---------------------------------------------------------------------------------

	JPanel horizontalPanel;
	/**
	 * Scroll pane around horizontalContent. Its own bars are never shown, and its horizontal bar
	 * shares its model with horizontalScrollBar.
	 */
	private JScrollPane horizontalScrollPane;
	/**
	 * External bar that actually appears, and only while the content is wider than the panel.
	 */
	private JScrollBar horizontalScrollBar;
	/**
	 * Row holding horizontalFill followed by horizontalPane. Its preferred size drives
	 * updateSizes.
	 */
	private JPanel horizontalContent;
	/**
	 * Holder for the left dock button bar, which addContentPanels fills once the frame exists.
	 */
	private JPanel horizontalFill;
	CollapsiblePane horizontalPane;

	// ---------------------------------------------------------------------------------
    // GUI - Docking vertical
	// ---------------------------------------------------------------------------------

	JPanel verticalPanel;
	/**
	 * Vertical counterparts of the horizontal fields: the stack runs top to bottom and the
	 * external bar sits below it.
	 */
	private JScrollPane verticalScrollPane;
	private JScrollBar verticalScrollBar;
	private JPanel verticalContent;
	private JPanel verticalFill;
	CollapsiblePane verticalPane;

	// ---------------------------------------------------------------------------------
	// Toolbar buttons
	// ---------------------------------------------------------------------------------
	
	private ArrayList horizontalButtons = new ArrayList<JideButton>();
	/**
	 * A second, separate set of buttons built from the same display sets. A Swing component can
	 * sit in only one container, and both layouts exist at once.
	 */
	private ArrayList verticalButtons = new ArrayList<JideButton>();
	

	// ---------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------
	
	/**
	 * Construct a CustomToolbarPanel
	 */
	public CustomToolbarPanel(ImageViewer imageViewer, ScreenPanel viewerContext) {
		
		this.imageViewer = imageViewer;
		this.viewerContext = viewerContext;

		setLayout(new BorderLayout());
	
		// These steps depend on their order. The panes add the buttons, and updatePaneState inside
		// createDockableFrame needs both logos and both panes. updateSizes needs the content
		// panels, and the dock bars in addContentPanels need the frame.
		initLogos();
		createHorizontalButtons();
		createVerticalButtons();
		initHorizontalPane();
		initVerticalPane();
		createDockableFrame();
		addContentPanels();
	}


    private void initLogos() {
		
		this.smallLogoIcon = GUIUtil.loadSvgIcon("Logo.svg");
		this.smallLogoIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		
		this.largeLogoIcon = GUIUtil.loadSvgIcon("Logo.svg");
		this.largeLogoIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
	}

	
	/**
	 * Returns the layout settings stored for this screen id. On the first call it creates and
	 * registers an empty PanelLayout, so later lookups find that entry instead of null.
	 */
	final PanelLayout getOrCreateSettings() {

		PanelLayout panelSettings = ClientSettings.getInstance().findViewerPanel(viewerContext.getScreenId());
		if (panelSettings == null) {
			panelSettings = new PanelLayout();
			panelSettings.setPanelId(viewerContext.getScreenId());
			ClientSettings.getInstance().addViewerScreenPanel(panelSettings);
		}
		return panelSettings;
	}

		
	/**
	 * Copies the stored expanded flag onto both panes at once, so whichever layout is shown next
	 * has the same collapsed state and logo. Any exception is printed and not rethrown.
	 */
	private void updatePaneState() {

		try {
			
			if (getOrCreateSettings().getCustomToolbarExpanded()) {

				horizontalPane.setIcon(largeLogoIcon);
				horizontalPane.setCollapsed(false);

				verticalPane.setIcon(largeLogoIcon);
				verticalPane.setCollapsed(false);
			}
			else {
				
				horizontalPane.setIcon(smallLogoIcon);
				horizontalPane.setCollapsed(true);

				verticalPane.setIcon(smallLogoIcon);
				verticalPane.setCollapsed(true);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Builds one button per display set, in the server's index order. Each button runs a shared
	 * action and carries the set's label as its action command.
	 */
	private void createHorizontalButtons() {

		ConfigItemBase setting = null;		
		JideButton button = null;

		for (int i = 0; i < ServerSettings.getInstance().getDisplaySetCount(); i++) {
			
			setting = ServerSettings.getInstance().getDisplaySet(i);

			button = new JideButton();
			
			// Enabled sets get the silent variant of the custom action; disabled sets get the
			// plain variant.
			if (setting.isEnabled()) {
				button.setAction(viewerContext.getActionsManager().getAction("performCustomActionSilently"));
				}
			else {
				button.setAction(viewerContext.getActionsManager().getAction("performCustomAction"));
				}
			
			// Command, text and tooltip are set after setAction, because setAction copies those
			// properties from the action and would overwrite values set earlier.
			button.setActionCommand(setting.getLabel());
			button.setFocusPainted(false);
			button.setMargin(new Insets(3, 3, 3, 3));
						
			button.setText(setting.getDescription());
			button.setToolTipText(setting.getCode());
	
			try {
				// A null or empty path leaves the button without an icon. Any URI, URL or loading
				// error is printed, and the button is still added with text only.
				String path = setting.getShortName();
				if (path != null && path.length() > 0) {
					Icon icon;
					if (path.toLowerCase().endsWith(".svg")) {
						icon = GUIUtil.loadSvgIconFromUri(new URI(path));
						Dimension size = ((SVGIcon) icon).getPreferredSize();
						// SVG icons are scaled to the tool icon height, keeping their aspect ratio
						// and rounding to the nearest pixel. For example, a 48x32 icon with tool
						// size 24 gives scale 0.75 and a size of 36x24.
						double scale = GUIUtil.getToolIconSize() / size.getHeight();
						Dimension scaledSize = new Dimension((int) (size.getWidth() * scale + 0.5), (int) (size.getHeight() * scale + 0.5));
						((SVGIcon)icon).setPreferredSize(scaledSize);
						}
					else {
						// Other paths are resolved against the code base URL, so an absolute URL
						// in the path replaces that base.
						icon = new ImageIcon(new URL(Strings.getCodeBase(), path));
						}
					button.setIcon(icon);
					}
				}
			catch (Exception ex) {
				// Cannot load and process the button icon.
				ex.printStackTrace();
				}
			
			horizontalButtons.add(button);
			}
	}


	/**
	 * Same construction as createHorizontalButtons, producing distinct button objects for the
	 * vertical layout.
	 */
	private void createVerticalButtons() {
		
		ConfigItemBase setting = null;		
		JideButton button = null;

		for (int i = 0; i < ServerSettings.getInstance().getDisplaySetCount(); i++) {
			
			setting = ServerSettings.getInstance().getDisplaySet(i);

			button = new JideButton();
			
			if (setting.isEnabled()) {
				button.setAction(viewerContext.getActionsManager().getAction("performCustomActionSilently"));
				}
			else {
				button.setAction(viewerContext.getActionsManager().getAction("performCustomAction"));
				}
			
			button.setActionCommand(setting.getLabel());
			button.setFocusPainted(false);
			button.setMargin(new Insets(3, 3, 3, 3));
						
			button.setText(setting.getDescription());
			button.setToolTipText(setting.getCode());
	
			try {
				String path = setting.getShortName();
				if (path != null && path.length() > 0) {
					Icon icon;
					if (path.toLowerCase().endsWith(".svg")) {
						icon = GUIUtil.loadSvgIconFromUri(new URI(path));
						Dimension size = ((SVGIcon) icon).getPreferredSize();
						double scale = GUIUtil.getToolIconSize() / size.getHeight();
						Dimension scaledSize = new Dimension((int) (size.getWidth() * scale + 0.5), (int) (size.getHeight() * scale + 0.5));
						((SVGIcon)icon).setPreferredSize(scaledSize);
						}
					else {
						icon = new ImageIcon(new URL(Strings.getCodeBase(), path));
						}
					button.setIcon(icon);
					}
				}
			catch (Exception ex) {
				// Cannot load and process the button icon.
				ex.printStackTrace();
				}
			
			verticalButtons.add(button);
			}
	}

	
	// ---------------------------------------------------------------------------------
	// Horizontal panel
	// ---------------------------------------------------------------------------------

	private void initHorizontalPane() {
		
		// Called only for its effect: it makes sure this screen's PanelLayout entry exists.
		getOrCreateSettings();

		this.horizontalPane = new CollapsiblePane();
		horizontalPane.setRotateIcon(false);
		BaselineFlowLayout layupA = new BaselineFlowLayout(0, 4, 0);
		layupA.setFillHeight(true);
		horizontalPane.getContentPane().setLayout(layupA);
		horizontalPane.getContentPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		horizontalPane.setShowExpandButton(false);
		horizontalPane.setContentAreaFilled(false);
		// The pane slides open to the east and shows no expand button. Its collapsed state is set
		// from the settings through updatePaneState.
		horizontalPane.setSlidingDirection(SwingConstants.EAST);
		horizontalPane.setTitleLabelGap(0);
		horizontalPane.addCollapsiblePaneListener(new SidePaneListener(this));
		
		for (int i = 0; i < horizontalButtons.size(); i++) {
			horizontalPane.getContentPane().add((Component)horizontalButtons.get(i));
			}

		// horizontalFill is added to the row before horizontalPane, so the dock button bar sits
		// left of the toolbar buttons.
		horizontalFill =  new JPanel();
		horizontalFill.setLayout(new BorderLayout());
		
		horizontalContent = new JPanel();
		BaselineFlowLayout layupC = new BaselineFlowLayout(0, 0, 0);
		layupC.setFillHeight(true);
		horizontalContent.setLayout(layupC);
		horizontalContent.add(horizontalFill);
		horizontalContent.add(horizontalPane);
		
	    // Both built-in bars are switched off, so scrolling goes through the external bar created
	    // below. A resize listener is attached to the scroll pane.
	    horizontalScrollPane = new JScrollPane(horizontalContent);
		horizontalScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    horizontalScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    horizontalScrollPane.addComponentListener(new SidePaneResizeListener(this));
	    
	    GUIUtil.disableScrollKeys(horizontalScrollPane);

		// external scrollbar sharing the model of the scroll pane's own scrollbar
		this.horizontalScrollBar = new JScrollBar();
	    horizontalScrollBar.setOrientation(JScrollBar.HORIZONTAL);
	    horizontalScrollBar.setUnitIncrement(10); 
	    // The external bar's model first takes over the current range of the pane's own bar, then
	    // replaces that bar's model. Both bars then share one model, so dragging the visible
	    // external bar scrolls the viewport without losing the current position.
	    BoundedRangeModel givenModel = horizontalScrollPane.getHorizontalScrollBar().getModel();
	    BoundedRangeModel extModel = horizontalScrollBar.getModel();
	    extModel.setRangeProperties(
	    		givenModel.getValue(), 
	    		givenModel.getExtent(), 
	    		givenModel.getMinimum(), 
	    		givenModel.getMaximum(), 
	    		givenModel.getValueIsAdjusting());
	    horizontalScrollPane.getHorizontalScrollBar().setModel(extModel);

	    horizontalPanel = new JPanel();
	    horizontalPanel.setLayout(new BorderLayout());
	    horizontalPanel.add(horizontalScrollPane, BorderLayout.CENTER);
	    // The external bar goes at the east edge, beside the row rather than under it.
	    horizontalPanel.add(horizontalScrollBar, BorderLayout.EAST);
	}
		
	
	// ---------------------------------------------------------------------------------
	// Vertical panel
	// ---------------------------------------------------------------------------------

	private void initVerticalPane() {
		
		getOrCreateSettings();

		this.verticalPane = new CollapsiblePane();
		verticalPane.setRotateIcon(false);
		VerticalStackLayout layupA = new VerticalStackLayout(0, 0, 4);
		verticalPane.getContentPane().setLayout(layupA);
		verticalPane.getContentPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		verticalPane.setShowExpandButton(false);
		verticalPane.setContentAreaFilled(false);
		// Slides open to the south and stacks its buttons; otherwise it is configured like the
		// horizontal pane.
		verticalPane.setSlidingDirection(SwingConstants.SOUTH);
		verticalPane.setTitleLabelGap(0);
	    verticalPane.addCollapsiblePaneListener(new DetailPaneListener(this));
		
		for (int i = 0; i < verticalButtons.size(); i++) {
			verticalPane.getContentPane().add((Component)verticalButtons.get(i));
			}

		verticalFill =  new JPanel();
		verticalFill.setLayout(new BorderLayout());
		
		verticalContent = new JPanel();
		VerticalStackLayout layupC = new VerticalStackLayout(0, 0, 0);
		layupC.setFillWidth(true);
		verticalContent.setLayout(layupC);
		verticalContent.add(verticalFill);
		verticalContent.add(verticalPane);
		
	    verticalScrollPane = new JScrollPane(verticalContent);
		verticalScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    verticalScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    // The column gets its own resize listener, matching the horizontal side.
	    verticalScrollPane.addComponentListener(new DetailPaneResizeListener(this));
	    
	    GUIUtil.disableScrollKeys(verticalScrollPane);
	    
		// external scrollbar sharing the model of the scroll pane's own scrollbar
		this.verticalScrollBar = new JScrollBar();
	    verticalScrollBar.setOrientation(JScrollBar.VERTICAL);
	    verticalScrollBar.setUnitIncrement(10); 
	    BoundedRangeModel givenModel = verticalScrollPane.getVerticalScrollBar().getModel();
	    BoundedRangeModel extModel = verticalScrollBar.getModel();
	    extModel.setRangeProperties(
	    		givenModel.getValue(), 
	    		givenModel.getExtent(), 
	    		givenModel.getMinimum(), 
	    		givenModel.getMaximum(), 
	    		givenModel.getValueIsAdjusting());
	    verticalScrollPane.getVerticalScrollBar().setModel(extModel);
	    
	    verticalPanel = new JPanel();
	    verticalPanel.setLayout(new BorderLayout());
	    verticalPanel.add(verticalScrollPane, BorderLayout.CENTER);
	    // The external bar sits below the column.
	    verticalPanel.add(verticalScrollBar, BorderLayout.SOUTH);
	}

	
	/**
	 * Shows the external bar only when the panel is narrower than the content. For example, a
	 * 300-wide panel with a 420-wide view shows it, and a 500-wide panel hides it. validate then
	 * lays the panel out again, so the scroll pane takes or gives back the bar's space.
	 */
	final void updateHorizontalScrollBar() {
		
	    Rectangle viewableRect = horizontalScrollPane.getViewport().getView().getBounds();
	    if (horizontalPanel.getBounds().width < viewableRect.width)
	    	horizontalScrollBar.setVisible(true);
	    else
	    	horizontalScrollBar.setVisible(false);
	    horizontalPanel.validate();
	}

	
	/**
	 * Same test on heights, for the vertical layout.
	 */
	final void updateVerticalScrollBar() {
		
	    Rectangle viewableRect = verticalScrollPane.getViewport().getView().getBounds(); 
	    if (verticalPanel.getBounds().height < viewableRect.height)
	    	verticalScrollBar.setVisible(true);
	    else
	    	verticalScrollBar.setVisible(false);
	    verticalPanel.validate();
	}


	// ---------------------------------------------------------------------------------
	// Docking
	// ---------------------------------------------------------------------------------

	private void addContentPanels() {
		
		// Runs after createDockableFrame, so both bars receive the frame rather than null.
		DockButtonBarLeft barA = new DockButtonBarLeft(dockableFrame);
		horizontalFill.add(barA, BorderLayout.CENTER);

		DockButtonBarTop barB = new DockButtonBarTop(dockableFrame);
		verticalFill.add(barB, BorderLayout.CENTER);
	}
	
	
	/**
	 * Adapt the layout to the docking mode
	 */
	private void updateLayoutForDockSide() {

		// Without a frame there is no dock side, and the layout stays as it is.
		if (dockableFrame != null) {
			// Sides 1 and 2 use the horizontal layout and sides 4 and 8 the vertical one. The
			// layoutMode checks skip a rebuild when the right layout is already installed, and any
			// other side leaves the layout unchanged.
			switch (dockableFrame.getContext().getCurrentDockSide()) {
			case 1:
			case 2:
				if (layoutMode!=0) {
					showHorizontal();
					}
			    break;
			case 4:
			case 8:
				if (layoutMode!=1) {
					showVertical();
					}	
			    break;
			default:
				//unsupported mode, ignoring
				break;
			}
		}
	}
	
	
	/**
	 * Replaces whatever this panel holds with the horizontal wrapper, then re-applies the stored
	 * collapsed state before recording the mode.
	 */
	private void showHorizontal() {
		
		removeAll();
		add(horizontalPanel, BorderLayout.CENTER);
		updatePaneState();
		layoutMode = 0;
	}

	
	/**
	 * Vertical counterpart of showHorizontal.
	 */
	private void showVertical() {
	
		removeAll();
		add(verticalPanel, BorderLayout.CENTER);
		updatePaneState();
		layoutMode = 1;
	}

	

	//------------------------------------------------------------------------------
	// As we are a JPanel, We need to manually change the containing DockableFrame
	// ------------------------------------------------------------------------------

	public DockableFrame getDockableFrame() {
		return dockableFrame;
	}

	private DraggableDockableFrame createDockableFrame() {

		//wrap our JPanel with a draggable and docking enabled frame
		
		String title = "CustomToolbar.DockableFrame." + viewerContext.getScreenId();
		
		// The frame name includes the screen id, so each screen gets a distinct one. The visible
		// titles are set separately, from the localized resource.
		dockableFrame = new DraggableDockableFrame(title);
		dockableFrame.setAvailableButtons(6);
		dockableFrame.setShowGripper(true);
		dockableFrame.setFloatable(false);
		dockableFrame.setMaximizable(false);
		
		// The frame's own close action is wrapped, together with this panel, in a DelegatingAction
		// that takes its place.
		Action closeAction = dockableFrame.getCloseAction();
		DelegatingAction delegatingCloseAction = new DelegatingAction(this, closeAction);
		
		dockableFrame.setCloseAction(delegatingCloseAction);
		
		dockableFrame.setTitle(ServiceLocator.getResources().getString("customToolbar.title"));
		dockableFrame.setSideTitle(ServiceLocator.getResources().getString("customToolbar.title"));
		dockableFrame.setTabTitle(ServiceLocator.getResources().getString("customToolbar.title"));
		
		// A third logo instance, at large icon size, serves as the frame icon.
		SVGIcon icon = GUIUtil.loadSvgIcon("Logo.svg");
		icon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
		dockableFrame.setFrameIcon(icon);
		
		// This panel becomes the frame's content. The init mode, side and index tell the docking
		// manager where the frame first appears.
		dockableFrame.getContentPane().add(this, BorderLayout.CENTER);
		dockableFrame.getContext().setInitMode(4);
		dockableFrame.getContext().setInitSide(1);
		dockableFrame.getContext().setInitIndex(3); 
		
		updatePaneState(); //activate correct collapse states for button content
		// Initial sizing uses side 1, which selects the horizontal sizes.
		updateSizes(1);

		// The listener is added last, so no frame events reach this panel while the frame is still
		// being set up.
		dockableFrame.addDockableFrameListener(this);
		
		return dockableFrame;
	}

	
	/**
	 * Recomputes both wrappers' preferred sizes, then sizes the frame for the given side. The
	 * row's height and the column's width are at least tool icon size + 10; tool size 24 with a
	 * 20-high row gives 34. For sides 1 and 2, a 300x34 row gives undocked bounds 308x42 at
	 * 100,100, docked 304x38 and autohide 308x42. Sides 4 and 8 use the column the same way, and
	 * other sides only update the wrappers.
	 */
	public void updateSizes(int dockSide) {
		
	    //prepare larger size for initial docking mode inside frame:
	    int myPreferredWidth = (int)horizontalContent.getPreferredSize().getWidth();
	    int myPreferredHeight = (int)Math.max(horizontalContent.getPreferredSize().getHeight(), GUIUtil.getToolIconSize()+10);
	    Dimension myPreferredSize = new Dimension(myPreferredWidth, myPreferredHeight);
		horizontalPanel.setPreferredSize(myPreferredSize);
		
	    int myVerticalPreferredWidth = (int)Math.max(verticalContent.getPreferredSize().getWidth(), GUIUtil.getToolIconSize()+10);
	    int myVerticalPreferredHeight = (int)verticalContent.getPreferredSize().getHeight();
	    Dimension myVerticalPreferredSize = new Dimension(myVerticalPreferredWidth, myVerticalPreferredHeight);
		verticalPanel.setPreferredSize(myVerticalPreferredSize);

		// Padding added to the wrapper's preferred size: 4 when docked, and 8 for the undocked and
		// autohide sizes.
		int addSpace = 4;
		int addUndockSpace = 8;
		
		if (dockableFrame != null) {
			switch (dockSide) {
			case 1:
			case 2:
				
				dockableFrame.setUndockedBounds(
						new Rectangle(
								100, 
								100, 
								(int)horizontalPanel.getPreferredSize().getWidth() + addUndockSpace, 
								(int)horizontalPanel.getPreferredSize().getHeight() + addUndockSpace));
				
				dockableFrame.setDockedWidth((int)horizontalPanel.getPreferredSize().getWidth() + addSpace);
				dockableFrame.setDockedHeight((int)horizontalPanel.getPreferredSize().getHeight() + addSpace);
				
				dockableFrame.setAutohideWidth((int)horizontalPanel.getPreferredSize().getWidth() + addUndockSpace);
				dockableFrame.setAutohideHeight((int)horizontalPanel.getPreferredSize().getHeight() + addUndockSpace);
				
			    break;
			case 4:
			case 8:
				
				dockableFrame.setUndockedBounds(
						new Rectangle(
								100, 
								100, 
								(int)verticalPanel.getPreferredSize().getWidth() + addUndockSpace, 
								(int)verticalPanel.getPreferredSize().getHeight() + addUndockSpace));
				
				dockableFrame.setDockedWidth((int)verticalPanel.getPreferredSize().getWidth() + addSpace);
				dockableFrame.setDockedHeight((int)verticalPanel.getPreferredSize().getHeight() + addSpace);
				
				dockableFrame.setAutohideWidth((int)verticalPanel.getPreferredSize().getWidth() + addUndockSpace);
				dockableFrame.setAutohideHeight((int)verticalPanel.getPreferredSize().getHeight() + addUndockSpace);
				
			    break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Vetoes only a drop of this panel's own frame with side -1; every other case returns true.
	 * The parameter shadows the field, so this.dockableFrame is this panel's frame. For that
	 * frame, the sizes are set in advance for the side being targeted.
	 */
	@Override
	public boolean isDockingAllowed(DockableFrame dockableFrame, Component dockingFrame, int dockingSide) {
		// reject docking of our frame when no dock side is given

		if (dockableFrame.equals(this.dockableFrame)) {
			if (dockingSide == -1) {
				return false;
			}
			
			int dockSide = dockingSide;	
			//when hovering over sidebar
			if (dockingFrame instanceof DockableFrame) {
				// Over another frame, that frame's current side replaces the side that was passed
				// in.
				dockSide = ((DockableFrame)dockingFrame).getContext().getCurrentDockSide();
				}
			
			updateSizes(dockSide);
		}
		
		return true;
	}
	
	@Override
	public void dockableFrameDocked(DockableFrameEvent event) {
		// Sizes are updated before the layout swap, so the frame's dimensions match the new side.
		updateSizes(event.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForDockSide();
	}

	@Override
	public void dockableFrameAdded(DockableFrameEvent event) {
		
		// Register as drop listener at the docking manager of the frame
		if (!StringUtil.areEqual(dockingManager, event.getDockableFrame().getDockingManager())) {
			if (this.dockingManager != null) {
				this.dockingManager.removeDockableFrameDropListener(this);
				}
			this.dockingManager = event.getDockableFrame().getDockingManager();
			this.dockingManager.addDockableFrameDropListener(this);
		}
		
		// Until an added, docked or moved event arrives this panel holds no content, so this is
		// where the first layout gets installed.
		updateLayoutForDockSide();
	}
	
	@Override
	public void dockableFrameMoved(DockableFrameEvent event) {
		// Handled the same way as a dock.
		updateSizes(event.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForDockSide();
	}
		
	/**
	 * The remaining listener methods are empty; only added, docked and moved events change this
	 * panel.
	 */
	@Override
	public void dockableFrameActivated(DockableFrameEvent arg0){
	}

	@Override
	public void dockableFrameAutohidden(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameDeactivated(DockableFrameEvent arg0){
	}

	@Override
	public void dockableFrameFloating(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameHidden(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameMaximized(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameRemoved(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameRestored(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameShown(DockableFrameEvent arg0){
	}

	@Override
	public void dockableFrameTabHidden(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameTabShown(DockableFrameEvent arg0) {
	}

	@Override
	public void dockableFrameTransferred(DockableFrameEvent arg0) {
	}

}
