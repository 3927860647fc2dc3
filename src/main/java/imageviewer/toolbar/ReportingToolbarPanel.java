/*
 * Builds a dockable toolbar that holds a report action button and a dock button bar, arranged two
 * ways: a horizontal "top" layout and a vertical "bottom" layout. The constructor builds both
 * arrangements, wraps the panel in a draggable dockable frame and fills each arrangement, while
 * the panel itself stays empty until a dock side selects one layout. Docking events drive
 * updateDockSizes and updateLayoutForSide. The pane and resize listener classes call back into the
 * package-visible fields and the scroll-bar update methods. The collapsed or expanded state comes
 * from a per-screen PanelLayout in the client settings.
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
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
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
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Listens to its own frame from construction, and becomes a drop listener of whichever docking
 * manager that frame is added to.
 */
public class ReportingToolbarPanel extends JPanel implements DockableFrameDropListener, DockableFrameListener {

	/**
	 * Null until the frame is first added, then replaced whenever the frame reports a different
	 * docking manager.
	 */
	private DockingManager dockingManager = null;

	/**
	 * Assigned in createDockableFrame; updateDockSizes and updateLayoutForSide skip frame work
	 * while it is null.
	 */
	private DraggableDockableFrame dockableFrame = null;

	/** 0= Top layout, 1= Bottom layout. */
	private int layoutMode = -1;

	private ImageViewer viewer = null;

	private ScreenPanel document = null;

	/**
	 * Shown on both collapsible panes while collapsed; largeIcon is shown while expanded. Both
	 * icons are package visible so the pane listeners can swap them.
	 */
	SVGIcon smallIcon;

	SVGIcon largeIcon;

	/**
	 * Root of the top layout: the scroll pane in the center, with the external horizontal scroll
	 * bar to its east.
	 */
	JPanel topPanel;

	private JScrollPane topScrollPane;

	/**
	 * Shown in place of the scroll pane's own bar and shares that bar's model, so moving it
	 * scrolls the viewport.
	 */
	private JScrollBar topScrollBar;

	/**
	 * Left-to-right row holding the dock button bar container and the collapsible pane; its
	 * preferred size drives the top layout's sizes.
	 */
	private JPanel topContent;

	private JPanel topPane;

	CollapsiblePane topCollapsiblePane;

	private JideButton topButton;

	/**
	 * Root of the bottom layout: the scroll pane in the center, with the external vertical scroll
	 * bar below it.
	 */
	JPanel bottomPanel;

	private JScrollPane bottomScrollPane;

	private JScrollBar bottomScrollBar;

	/**
	 * Vertical stack holding the dock button bar container and the collapsible pane; its preferred
	 * size drives the bottom layout's sizes.
	 */
	private JPanel bottomContent;

	private JPanel bottomPane;

	CollapsiblePane bottomCollapsiblePane;

	private JideButton bottomButton;

	public ReportingToolbarPanel(ImageViewer viewer, ScreenPanel document) {
		this.viewer = viewer;
		this.document = document;
		setLayout(new BorderLayout());
		// Order matters. Icons and both panes must exist before createDockableFrame, whose
		// updateIcons and updateDockSizes use both collapsible panes and content panels. The frame
		// must exist before addPaneContents passes it to the button bars.
		initIcons();
		initTopPane();
		initBottomPane();
		createDockableFrame();
		addPaneContents();
	}

	public boolean isHideable() {
		return true;
	}

	private void initIcons() {
		// Two instances are loaded from one resource so each can keep its own preferred size.
		smallIcon = GUIUtil.loadSvgIcon("action.reportingCreateReport.svg");
		smallIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

		largeIcon = GUIUtil.loadSvgIcon("action.reportingCreateReport.svg");
		largeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}

	//////////////////////////////// TOP PANE
	////////////////////////////////

	final PanelLayout getPaneState() {
		// Finds this screen's stored layout by screen id. If none exists, it creates and registers
		// a new one, so callers never receive null.
		PanelLayout panelLayout = ClientSettings.getInstance().findViewerPanel(document.getScreenId());
		if (panelLayout == null) {
			panelLayout = new PanelLayout();
			panelLayout.setPanelId(document.getScreenId());
			ClientSettings.getInstance().addViewerScreenPanel(panelLayout);
		}
		return panelLayout;
	}

	private void updateIcons() {
		try {
			// Applies the stored flag to both panes at once, so whichever layout is shown later
			// already matches it.
			if (getPaneState().getMainToolbarExpanded()) {
				topCollapsiblePane.setIcon(largeIcon);
				topCollapsiblePane.setCollapsed(false);

				bottomCollapsiblePane.setIcon(largeIcon);
				bottomCollapsiblePane.setCollapsed(false);
			} else {
				topCollapsiblePane.setIcon(smallIcon);
				topCollapsiblePane.setCollapsed(true);

				bottomCollapsiblePane.setIcon(smallIcon);
				bottomCollapsiblePane.setCollapsed(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	///////////////////////// TOP
	private void initTopPane() {
		topButton = new JideButton();

		// Each layout gets its own button bound to the same action, because a Swing component can
		// have only one parent.
		topButton.setAction(viewer.getActionsManager().getAction("reportingViewLocalReports"));
		topButton.setFocusPainted(false);
		topButton.setMargin(new Insets(3, 3, 3, 3));

		topCollapsiblePane = new CollapsiblePane();
		topCollapsiblePane.setRotateIcon(false);
		BaselineFlowLayout topFl = new BaselineFlowLayout(FlowLayout.LEFT, 0, 0);
		topFl.setFillHeight(true);
		topCollapsiblePane.getContentPane().setLayout(topFl);
		topCollapsiblePane.getContentPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		topCollapsiblePane.setShowExpandButton(false);
		topCollapsiblePane.setContentAreaFilled(false);
		// Slides horizontally to fit the top layout's single row.
		topCollapsiblePane.setSlidingDirection(SwingConstants.EAST);
		topCollapsiblePane.setTitleLabelGap(0);
		topCollapsiblePane.addCollapsiblePaneListener(new TopPaneListener(this));

		topCollapsiblePane.getContentPane().add(topButton);

		// container
		topPane = new JPanel();
		topPane.setLayout(new BorderLayout());

		topContent = new JPanel();
		BaselineFlowLayout fl = new BaselineFlowLayout(FlowLayout.LEFT, 0, 0);
		fl.setFillHeight(true);
		topContent.setLayout(fl);
		topContent.add(topPane);
		topContent.add(topCollapsiblePane);

		topScrollPane = new JScrollPane(topContent);
		// Both built-in bars are suppressed, so scrolling happens only through the external
		// topScrollBar.
		topScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		topScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		topScrollPane.addComponentListener(new TopResizeListener(this));
		GUIUtil.disableScrollKeys(topScrollPane);

		topScrollBar = new JScrollBar();
		topScrollBar.setOrientation(SwingConstants.HORIZONTAL);
		topScrollBar.setUnitIncrement(10);

		// Sync the models
		BoundedRangeModel source = topScrollPane.getHorizontalScrollBar().getModel();
		BoundedRangeModel target = topScrollBar.getModel();
		target.setRangeProperties(source.getValue(), source.getExtent(), source.getMinimum(), source.getMaximum(),
									source.getValueIsAdjusting());
		topScrollPane.getHorizontalScrollBar().setModel(target);

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		topPanel.add(topScrollPane, BorderLayout.CENTER);
		topPanel.add(topScrollBar, BorderLayout.EAST);
	}

	//////////////////////////////// BOTTOM PANE
	////////////////////////////////
	private void initBottomPane() {
		bottomButton = new JideButton();

		bottomButton.setAction(viewer.getActionsManager().getAction("reportingViewLocalReports"));
		bottomButton.setFocusPainted(false);
		bottomButton.setMargin(new Insets(3, 3, 3, 3));

		// pane
		bottomCollapsiblePane = new CollapsiblePane();
		bottomCollapsiblePane.setRotateIcon(false);
		VerticalStackLayout bottomLayout = new VerticalStackLayout(0, 0, 0);
		bottomLayout.setFillWidth(true);
		bottomCollapsiblePane.getContentPane().setLayout(bottomLayout);
		bottomCollapsiblePane.getContentPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		bottomCollapsiblePane.setShowExpandButton(false);
		bottomCollapsiblePane.setContentAreaFilled(false);
		// Slides vertically to fit the bottom layout's stack.
		bottomCollapsiblePane.setSlidingDirection(SwingConstants.SOUTH);
		bottomCollapsiblePane.setTitleLabelGap(0);
		bottomCollapsiblePane.addCollapsiblePaneListener(new BottomPaneListener(this));

		bottomCollapsiblePane.getContentPane().add(bottomButton);

		// container
		bottomPane = new JPanel();
		bottomPane.setLayout(new BorderLayout());

		bottomContent = new JPanel();
		VerticalStackLayout vsl = new VerticalStackLayout(0, 0, 0);
		vsl.setFillWidth(true);
		bottomContent.setLayout(vsl);
		bottomContent.add(bottomPane);
		bottomContent.add(bottomCollapsiblePane);

		bottomScrollPane = new JScrollPane(bottomContent);
		// As in the top layout, scrolling happens only through the external bottomScrollBar.
		bottomScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		bottomScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		bottomScrollPane.addComponentListener(new BottomResizeListener(this));
		GUIUtil.disableScrollKeys(bottomScrollPane);

		bottomScrollBar = new JScrollBar();
		bottomScrollBar.setOrientation(SwingConstants.VERTICAL);
		bottomScrollBar.setUnitIncrement(10);

		// Sync the models
		BoundedRangeModel source = bottomScrollPane.getVerticalScrollBar().getModel();
		BoundedRangeModel target = bottomScrollBar.getModel();
		target.setRangeProperties(source.getValue(), source.getExtent(), source.getMinimum(), source.getMaximum(),
									source.getValueIsAdjusting());
		bottomScrollPane.getVerticalScrollBar().setModel(target);

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		bottomPanel.add(bottomScrollPane, BorderLayout.CENTER);
		bottomPanel.add(bottomScrollBar, BorderLayout.SOUTH);
	}

	final void updateTopScrollBar() {
		// Compares the scrolled content's width with the visible panel width. Example: panel 200
		// wide, content 350 wide, so the bar is shown; with a panel 350 or wider, it is hidden.
		Rectangle rect = topScrollPane.getViewport().getView().getBounds();

		if (topPanel.getBounds().width < rect.width) {
			topScrollBar.setVisible(true);
		} else {
			topScrollBar.setVisible(false);
		}

		// Relays out the BorderLayout so the center scroll pane gives up or reclaims the bar's
		// space.
		topPanel.validate();
	}

	final void updateBottomScrollBar() {
		// Same check as updateTopScrollBar, using heights. Example: panel 80 high, content 120
		// high, so the bar is shown.
		Rectangle rect = bottomScrollPane.getViewport().getView().getBounds();

		if (bottomPanel.getBounds().height < rect.height) {
			bottomScrollBar.setVisible(true);
		} else {
			bottomScrollBar.setVisible(false);
		}

		bottomPanel.validate();
	}

	/** Add contents to pane. */
	private void addPaneContents() {
		// The button bars receive the frame, so this must run after createDockableFrame. The top
		// layout gets DockButtonBarLeft and the bottom layout gets DockButtonBarTop.
		DockButtonBarLeft leftBar = new DockButtonBarLeft(dockableFrame);
		topPane.add(leftBar, BorderLayout.CENTER);

		DockButtonBarTop topBar = new DockButtonBarTop(dockableFrame);
		bottomPane.add(topBar, BorderLayout.CENTER);
	}

	//////////////////////////// PANE LAYOUTS ////////////////////////////

	private void updateLayoutForSide() {
		if (dockableFrame != null) {
			// Side values 1 and 2 select the top layout, and 4 and 8 the bottom. Any other side
			// keeps the current layout. Because layoutMode starts at -1, the first matching side
			// always installs a layout.
			switch (dockableFrame.getContext().getCurrentDockSide()) {
				// dock sides that use the top layout
				case 1:
				case 2:
					if (layoutMode != 0) {
						showTopLayout();
					}
					break;

				// dock sides that use the bottom layout
				case 4:
				case 8:
					if (layoutMode != 1) {
						showBottomLayout();
					}
					break;
			}
		}
	}

	private void showTopLayout() {
		// Clears the current layout, installs the other one, and re-syncs the collapsed state.
		// layoutMode is recorded so repeated events for the same layout skip the rebuild.
		removeAll();
		add(topPanel, BorderLayout.CENTER);
		updateIcons();
		layoutMode = 0;
	}

	private void showBottomLayout() {
		removeAll();
		add(bottomPanel, BorderLayout.CENTER);
		updateIcons();
		layoutMode = 1;
	}

	//////////////////////////// DockableFrame ////////////////////////////

	/** Get dockable frame. */
	public DockableFrame getDockableFrame() {
		return dockableFrame;
	}

	/**
	 * Create dockable frame.
	 * <p>
	 *
	 * @return dockable frame
	 */
	private DraggableDockableFrame createDockableFrame() {
		// Including the screen id gives each screen's toolbar its own frame key.
		dockableFrame = new DraggableDockableFrame("ReportingToolbar.DockableFrame." + document.getScreenId());

		dockableFrame.setAvailableButtons(6);
		dockableFrame.setShowGripper(true);
		dockableFrame.setFloatable(false);

		dockableFrame.setTitle(ServiceLocator.getInstance().getString("reportingToolbar.title"));
		dockableFrame.setSideTitle(ServiceLocator.getInstance().getString("reportingToolbar.title"));
		dockableFrame.setTabTitle(ServiceLocator.getInstance().getString("reportingToolbar.title"));

		// A separate icon sized for the frame title. This local shadows the smallIcon field and
		// leaves the field unchanged.
		SVGIcon smallIcon = GUIUtil.loadSvgIcon("action.reportingCreateReport.svg");
		smallIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		dockableFrame.setFrameIcon(smallIcon);

		// Makes this panel the frame's content.
		dockableFrame.getContentPane().add(this, BorderLayout.CENTER);

		dockableFrame.getContext().setInitMode(4);
		// Side 1 is one of the top-layout sides, so updateDockSizes(1) below sizes the frame for
		// the top layout.
		dockableFrame.getContext().setInitSide(1);
		dockableFrame.getContext().setInitIndex(2);

		updateIcons();

		updateDockSizes(1);

		// Registered last, after the frame is fully configured.
		dockableFrame.addDockableFrameListener(this);

		return dockableFrame;
	}

	/**
	 * Set the undocked bounds of the DockableFrame.
	 * <p>
	 *
	 * @param dockSide
	 *            docking side
	 */
	public void updateDockSizes(int dockSide) {
		// PREFERRED SIZES

		int prefWidth = (int) (topContent.getPreferredSize().getWidth());
		int prefHeight = (int) (topContent.getPreferredSize().getHeight());

		// Both root panels are pinned to their content's preferred size whatever dockSide is, so
		// the frame sizes below follow the content.
		Dimension prefDim = new Dimension(prefWidth, prefHeight);
		topPanel.setPreferredSize(prefDim);

		prefWidth = (int) (bottomContent.getPreferredSize().getWidth());
		prefHeight = (int) (bottomContent.getPreferredSize().getHeight());

		prefDim = new Dimension(prefWidth, prefHeight);
		bottomPanel.setPreferredSize(prefDim);

		int dockPadding = 4;
		int undockPadding = 8;

		if (dockableFrame != null) {
			// Only the layout matching dockSide sizes the frame. Example: top content 300x40 gives
			// undocked bounds 308x48 at (100,100), docked 304x44 and autohide 308x48. Other side
			// values leave the frame's sizes unchanged.
			switch (dockSide) {
				case 1:
				case 2:

					dockableFrame.setUndockedBounds(new Rectangle(100, 100,
							(int) topPanel.getPreferredSize().getWidth() + undockPadding,
							(int) topPanel.getPreferredSize().getHeight() + undockPadding));

					dockableFrame.setDockedWidth((int) topPanel.getPreferredSize().getWidth() + dockPadding);
					dockableFrame.setDockedHeight((int) topPanel.getPreferredSize().getHeight() + dockPadding);

					dockableFrame.setAutohideWidth((int) topPanel.getPreferredSize().getWidth() + undockPadding);
					dockableFrame.setAutohideHeight((int) topPanel.getPreferredSize().getHeight() + undockPadding);

					break;
				case 4:
				case 8:

					dockableFrame.setUndockedBounds(new Rectangle(100, 100,
							(int) bottomPanel.getPreferredSize().getWidth() + undockPadding,
							(int) bottomPanel.getPreferredSize().getHeight() + undockPadding));

					dockableFrame.setDockedWidth((int) bottomPanel.getPreferredSize().getWidth() + dockPadding);
					dockableFrame.setDockedHeight((int) bottomPanel.getPreferredSize().getHeight() + dockPadding);

					dockableFrame.setAutohideWidth((int) bottomPanel.getPreferredSize().getWidth() + undockPadding);
					dockableFrame.setAutohideHeight((int) bottomPanel.getPreferredSize().getHeight() + undockPadding);

					break;
			}
		}
	}

	//////////////////////////// DockableFrameDropListener interface ////////////////////////////

	/**
	 * Test whether or not docking is allowed.
	 * <p>
	 *
	 * @param dockableFrame
	 *            dockable frame
	 * @param c
	 *            component being docked
	 * @param dockSide
	 *            where docked to
	 * @return <code>true</code> if docking allowed, <code>false</code> otherwise
	 */
	public boolean isDockingAllowed(DockableFrame dockableFrame, Component c, int dockSide) {
		// The only refusal: this panel's own frame with dockSide -1. Every other request,
		// including those for other frames, returns true.
		if (dockableFrame.equals(this.dockableFrame)) {
			if (dockSide == -1) {
				return false;
			}
		}

		if (dockableFrame.equals(this.dockableFrame)) {
			int side = dockSide;

			// When the dragged component is itself a frame, its current dock side replaces the
			// target side for sizing.
			if (c instanceof DockableFrame) {
				side = ((DockableFrame) c).getContext().getCurrentDockSide();
			}

			updateDockSizes(side);

			return true;
		}

		return true;
	}

	//////////////////////////// DockableFrameListener interface ////////////////////////////

	/** Update layout for the current dock side. */
	public void dockableFrameAdded(DockableFrameEvent event) {
		// When the frame reports a different docking manager, the panel deregisters from the old
		// one before registering with the new one, so it stays a drop listener of one manager
		// only.
		if (!StringUtil.areEqual(dockingManager, event.getDockableFrame().getDockingManager())) {
			if (dockingManager != null) {
				dockingManager.removeDockableFrameDropListener(this);
			}

			dockingManager = event.getDockableFrame().getDockingManager();
			dockingManager.addDockableFrameDropListener(this);
		}

		// Picks the layout for the side the frame was added on.
		updateLayoutForSide();
	}

	public void dockableFrameActivated(DockableFrameEvent event) {
	}

	public void dockableFrameDeactivated(DockableFrameEvent event) {
	}

	public void dockableFrameDocked(DockableFrameEvent event) {
		// Sizes are recomputed before the layout swap, for the side the frame now occupies.
		updateDockSizes(event.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForSide();
	}

	public void dockableFrameFloating(DockableFrameEvent event) {
	}

	public void dockableFrameHidden(DockableFrameEvent event) {
	}

	public void dockableFrameShown(DockableFrameEvent event) {
	}

	public void dockableFrameMaximized(DockableFrameEvent event) {
	}

	public void dockableFrameRestored(DockableFrameEvent event) {
	}

	public void dockableFrameTabShown(DockableFrameEvent event) {
	}

	public void dockableFrameTabHidden(DockableFrameEvent event) {
	}

	/** Update layout for the current dock side. */
	public void dockableFrameMoved(DockableFrameEvent event) {
		// Same sequence as a dock: resize for the new side, then switch layout if needed.
		updateDockSizes(event.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForSide();
	}

	public void dockableFrameTransferred(DockableFrameEvent event) {
	}

	public void dockableFrameAutohidden(DockableFrameEvent event) {
	}

	public void dockableFrameAutohideShowing(DockableFrameEvent event) {
	}

	public void dockableFrameRemoved(DockableFrameEvent event) {
	}

}
