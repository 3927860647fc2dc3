/*
 * Builds a multiplanar view of one image volume: three 2D planes, each in a coloured border, plus
 * an optional 3D overview canvas, arranged by a numeric layout mode and wrapped in a dockable
 * frame. The constructor builds everything and applies the starting layout. createDockableFrame
 * must run before createFrame returns anything but null, and refresh tears everything down. Each
 * applyLayout restarts a 500 ms one-shot timer whose listener refits all planes to the volume, so
 * a burst of layout changes ends in one refit. Zoom and reset commands go either to all three
 * planes or to the screen's selected plane, if that plane belongs to this frame.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.MPRActionsManager;
import imageviewer.display.natives.VtkImageVolume;
import imageviewer.jobs.ScreenPanel;
import imageviewer.toolbar.ThickSlabPanel;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import elrono.dicom.PersonNameElement;
import elrono.model.Study;
import elrono.platform.NioSupport;
import elrono.resources.ServiceLocator;

public class MprFrame extends AbstractDisplayPanel implements DockableFrameListener
{
/**
 * Shared by all frames and decides whether the 3D overview joins the grid. A frame built while
 * NioSupport reports disabled clears it, and nothing in this class sets it back to true, so frames
 * built later also omit the overview.
 */
public static boolean showOverview = true;
	/**
	 * The border colour for each plane, by plane index.
	 */
	public static final Color[] PANE_COLORS = new Color[]
	{ new Color(247, 147, 59), new Color(168, 222, 85), new Color(72, 202, 251) };
	/**
	 * The same colours as 0-to-1 fractions per channel; for example, 247 becomes 247/255, about
	 * 0.969.
	 */
	public static final double[][] PANE_COLOR_RATIOS = new double[][]
	{
		{ PANE_COLORS[0].getRed() / 255.0, PANE_COLORS[0].getGreen() / 255.0, PANE_COLORS[0].getBlue() / 255.0 },
		{ PANE_COLORS[1].getRed() / 255.0, PANE_COLORS[1].getGreen() / 255.0, PANE_COLORS[1].getBlue() / 255.0 },
		{ PANE_COLORS[2].getRed() / 255.0, PANE_COLORS[2].getGreen() / 255.0, PANE_COLORS[2].getBlue() / 255.0 } };

	private VtkImageVolume controller = null;

	/**
	 * Mode values used by applyLayout: 1 and 2 give a 1x4 row and a 4x1 column that include the
	 * overview when it is shown; 3 and 4 give a 1x3 row and a 3x1 column of planes only; 5 gives a
	 * 2x2 grid of planes only; 99 shows one maximized plane; any other value, including the
	 * starting 0, gives a 2x2 grid that includes the overview when it is shown.
	 */
	private int layoutMode = 0;
	/**
	 * The mode to restore when leaving mode 99; -1 means there is none, and every non-99 layout
	 * resets it.
	 */
	private int layoutBeforeMaximize = -1;

	private JPanel layoutPanel = new JPanel();

	/**
	 * The planes and their bordered holders share indices, so a plane's panel index picks its
	 * holder.
	 */
	private ImageDisplayPanelMPR2D[] imagePanels = new ImageDisplayPanelMPR2D[3];
	private JPanel[] panelHolders = new JPanel[3];
	private MprCanvasPanel overview = null;
	private ThickSlabPanel toolbar;
	/**
	 * The plane shown while maximized. It is separate from getSelectedPanel, which asks the
	 * screen.
	 */
	private ImageDisplayPanelMPR2D selectedPanel = null;

	private final Timer relayoutTimer;

	private MPRActionsManager actionsManager;
	private DockableFrame dockableFrame = null;

	public MprFrame(ImageViewer vwr, ScreenDisplayPanel parentPanel, VtkImageVolume controller)
	{
		super(vwr, parentPanel);
		this.controller = controller;
if (NioSupport.isDisabled()) {
	showOverview = false;
}
		// A 500 ms delay that fires once. Each restart pushes the refit back, so only the last
		// layout change in a burst triggers it.
		this.relayoutTimer = new Timer(500, new RelayoutTimerListener(this));
		relayoutTimer.setRepeats(false);
		buildUi();
	}

	@Override
	public void refresh()
	{
		// Tears down in this order: the volume is released and nulled, so getImageSet returns null
		// afterwards; then the overview canvas and each plane are released, the frame listener is
		// removed, the pending refit is stopped and the actions manager is dropped.
		if (controller != null)
		{
			controller.release();
			controller = null;
		}

		if (toolbar != null)
		{
			toolbar.update();
		}

		if (overview != null)
		{
			overview.release();
		}

		if (imagePanels != null)
		{
			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i].release();
			}
		}

		if (dockableFrame != null)
		{
			dockableFrame.removeDockableFrameListener(this);
		}

		synchronized (relayoutTimer)
		{
			relayoutTimer.stop();
		}

		if (actionsManager != null)
		{
			actionsManager = null;
		}
	}

	private void buildUi()
	{
		try
		{
			// The overview and all three planes exist before any plane is initialized, and the
			// holders exist before applyLayout places them. Any exception is printed and
			// swallowed, which leaves the UI as far as it got.
			this.actionsManager = new MPRActionsManager(viewer, this);
			this.setLayout(new java.awt.BorderLayout());

			overview = new MprCanvasPanel(this, controller);
			overview.initUi();

			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i] = new ImageDisplayPanelMPR2D(viewer, this, i);
			}

			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i].initialize();
				panelHolders[i] = new JPanel();
				panelHolders[i].setLayout(new java.awt.BorderLayout());
				panelHolders[i].setBorder(BorderFactory.createLineBorder(PANE_COLORS[i], 3));
				panelHolders[i].add(imagePanels[i].getScrollPane(), java.awt.BorderLayout.CENTER);
			}

			add(layoutPanel, java.awt.BorderLayout.CENTER);

			toolbar = new ThickSlabPanel(viewer, this);
			this.add(toolbar, java.awt.BorderLayout.NORTH);
			// Starts in the default 2x2 grid with the overview, or in the plane-only 2x2 grid
			// (mode 5) when the overview is off.
			if (showOverview) {
				setLayoutMode(0);
			} else {
				setLayoutMode(5);
			}
			applyLayout();
			this.validate();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	public ThickSlabPanel getToolbar()
	{
		return toolbar;
	}

	public VtkImageVolume getController()
	{
		return controller;
	}

	@Override
	public JPanel createContent()
	{
		return layoutPanel;
	}

	public void setLayoutMode(int mode)
	{
		this.layoutMode = mode;
	}

	/**
	 * Arranges the panels for the current layout mode; mode 99 shows a single maximized panel.
	 */
	public void applyLayout()
	{
		GridLayout gl = null;
		int ndx = 0;

		// Each call rebuilds the panel from empty, so the branches below only add components.
		layoutPanel.removeAll();
		layoutPanel.revalidate();

		if (layoutMode == 1)
		{
			// Every non-maximized layout forgets the saved mode and the maximized plane.
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			gl = new GridLayout(1, 4);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
// Without the overview, only three of the four grid cells are filled.
if (showOverview) {
	layoutPanel.add(this.overview, ndx++);
}
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}
		else if (layoutMode == 2)
		{
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			gl = new GridLayout(4, 1);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
if (showOverview) {
	layoutPanel.add(this.overview, ndx++);
}
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}
		else if (layoutMode == 3)
		{
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			gl = new GridLayout(1, 3);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}
		else if (layoutMode == 4)
		{
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			gl = new GridLayout(3, 1);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}
		else if (layoutMode == 99)
		{
			// Mode 99 keeps layoutBeforeMaximize and selectedPanel, so toggleMaximizedPanel can
			// return to the saved layout.
			BorderLayout bl = new BorderLayout();
			layoutPanel.setLayout(bl);

			if (this.selectedPanel != null)
			{
				// The maximized plane's panel index picks its holder; when no plane is stored,
				// plane 0 fills the panel.
				layoutPanel.add(panelHolders[this.selectedPanel.getPanelIndex()], BorderLayout.CENTER);
			}
			else
			{
				layoutPanel.add(panelHolders[0], BorderLayout.CENTER);
			}
		}
		else if (layoutMode == 5)
		{
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			// Four cells for three planes, so one cell stays empty.
			gl = new GridLayout(2, 2);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}
		else
		{
			layoutBeforeMaximize = -1;
			this.selectedPanel = null;

			gl = new GridLayout(2, 2);
			gl.setHgap(0);
			gl.setVgap(0);

			layoutPanel.setLayout(gl);

			ndx = 0;
if (showOverview) {
	layoutPanel.add(this.overview, ndx++);
}
			layoutPanel.add(panelHolders[0], ndx++);
			layoutPanel.add(panelHolders[1], ndx++);
			layoutPanel.add(panelHolders[2], ndx++);
		}

		// The planes are refit 500 ms after the last layout change.
		layoutPanel.revalidate();
		restartRelayoutTimer();
	}

	/**
	 * The middle button starts zooming/moving in a plane: the plane becomes the selected panel and
	 * takes the keyboard focus, so the drag that follows goes to it.
	 */
	public void initZoomMove(ImageDisplayPanelMPR2D imagePanel)
	{
		parentPanel.setSelectedPanel(imagePanel);
		imagePanel.requestFocusInWindow();
	}

	/**
	 * The pointer left a plane: it is no longer the hover panel of the screen.
	 */
	public void panelExited(ImageDisplayPanelMPR2D imagePanel)
	{
		if (parentPanel.getHoverPanel() == imagePanel)
		{
			parentPanel.setHoverPanel(null);
		}
	}

	public void toggleMaximizedPanel(ImageDisplayPanelMPR2D imagePanel)
	{
		// On entering, the current mode and the plane are remembered before maximizing. On
		// leaving, the saved mode is restored, and applyLayout then clears the saved mode and the
		// plane. At mode 99 with no saved mode, for example after setLayoutMode(99) was called
		// directly, only the repaint happens.
		if (this.layoutMode != 99)
		{
			layoutBeforeMaximize = this.layoutMode;
			this.selectedPanel = imagePanel;
			this.setLayoutMode(99);
			applyLayout();
		}
		else if (layoutBeforeMaximize != -1)
		{
			this.setLayoutMode(layoutBeforeMaximize);
			applyLayout();
		}

		this.repaint();
	}

	public Study getImageSet()
	{
		// Returns null once refresh has released the volume, or when the volume has no series.
		if ((controller != null) && (controller.getSeries() != null))
		{
			return controller.getSeries().getStudy();
		}

		return null;
	}

	public MPRActionsManager getActionsManager()
	{
		return this.actionsManager;
	}

	public MprCanvasPanel getOverview()
	{
		return this.overview;
	}

	public ImageDisplayPanelMPR2D getImagePanel(int index)
	{
		// Valid indices are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
		return imagePanels[index];
	}

	public ImageDisplayPanelMPR2D getSelectedPanel()
	{
		// Returns the screen's selected panel only when it is an MPR 2D plane whose container is
		// this frame. A plane from another MPR frame, or any other kind of panel, gives null.
		ImagePanel panel = parentPanel.getSelectedPanel();

		if ((panel != null) && (panel instanceof ImageDisplayPanelMPR2D))
		{
			MprFrame viewer = ((ImageDisplayPanelMPR2D) panel).getViewerContainer();

			if ((viewer != null) && viewer.equals(this))
			{
				return (ImageDisplayPanelMPR2D) panel;
			}
		}

		return null;
	}

	public DockableFrame createDockableFrame()
	{
		SVGIcon saveIcon;
		// The title is built from the series' patient name, series number, protocol and body part,
		// and is reused for the frame, side and tab titles.
		String title = "MPR - " + PersonNameElement.formatName(controller.getSeries().getPatientName())
				+ ", " + "Se # " + controller.getSeries().getSeriesNumber() + ", " + controller.getSeries().getProtocol()
				+ ", " + controller.getSeries().getBodyPart();

		// The key includes this panel's instance id, so each MPR frame gets its own key.
		dockableFrame = new DockableFrame("MPRMainPanel." + this.getInstanceId() + ".DockableFrame");
		dockableFrame.setAvailableButtons(17);
		dockableFrame.setTitle(title);
		dockableFrame.setSideTitle(title);
		dockableFrame.setTabTitle(title);
		dockableFrame.getContentPane().add(this, BorderLayout.CENTER);
		dockableFrame.getContext().setInitMode(4);
		dockableFrame.getContext().setInitSide(16);
		dockableFrame.getContext().setInitIndex(0);

		saveIcon = GUIUtil.loadSvgIcon("action.imagePerformMPR.svg");
		// The icon is square and sized to the tool icon size.
		saveIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

		dockableFrame.setFrameIcon(saveIcon);
		dockableFrame.setDockedWidth(600);
		dockableFrame.setDockedHeight(600);
		dockableFrame.setUndockedBounds(new java.awt.Rectangle(32, 32, 400, 400));
		dockableFrame.setAutohideWidth(400);
		dockableFrame.setAutohideHeight(400);

		// One handler, which does nothing and reports itself disabled, serves as both the floating
		// action and the dockable action.
		DockingActionHandler dah = new DockingActionHandler(this);

		dockableFrame.setFloatingAction(dah);
		dockableFrame.setMaximizable(false);
		// Closing uses the action named closeMPRMainPanel from the actions manager that buildUi
		// created.
		dockableFrame.setCloseAction(this.getActionsManager().getAction("closeMPRMainPanel"));
		dockableFrame.setDockableAction(dah);
		// Registering the listener lets dockableFrameActivated and dockableFrameTransferred run;
		// refresh removes it again.
		dockableFrame.addDockableFrameListener(this);

		return dockableFrame;
	}

	@Override
	public DockableFrame createFrame()
	{
		// Returns null until createDockableFrame has run.
		return dockableFrame;
	}

	@Override
	public void dockableFrameActivated(DockableFrameEvent e)
	{
		if (dockableFrame != null)
		{
			// On activation the frame takes focus. If no plane of this frame is selected on the
			// screen, plane 0 is selected, so plane commands have a target.
			dockableFrame.requestFocusInWindow();
		}

		if (this.getSelectedPanel() == null)
		{
			if ((imagePanels != null) && (imagePanels.length > 0))
			{
				parentPanel.setSelectedPanel(imagePanels[0]);
			}
		}
	}

	@Override
	public void dockableFrameAdded(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameAutohidden(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameDeactivated(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameDocked(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameFloating(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameHidden(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameMaximized(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameMoved(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameRemoved(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameRestored(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameShown(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameTabHidden(DockableFrameEvent e)
	{
	}

	@Override
	public void dockableFrameTabShown(DockableFrameEvent e)
	{
	}

	/**
	 * Moves this panel to the display panel that the frame was transferred to.
	 */
	@Override
	public void dockableFrameTransferred(DockableFrameEvent e)
	{
		Container contentContainer = e.getDockableFrame().getDockingManager().getContentContainer();

		// Only a move into a ScreenDisplayPanel is handled. The panel leaves the old screen and
		// joins the new one, and only then is the new screen recorded as its parent.
		if (contentContainer instanceof ScreenDisplayPanel)
		{
			ScreenDisplayPanel oldDesktop = this.getParentPanel();
			ScreenDisplayPanel newDesktop = (ScreenDisplayPanel) contentContainer;

			oldDesktop.detachPanel(this);
			newDesktop.addPanel(this);

			this.setParentPanel(newDesktop);
		}
	}

	public void setPanelOption(boolean increase, int applyToAll)
	{
		// An applyToAll of 1 steps the zoom on all three planes. Any other value affects only this
		// frame's selected plane and shows a warning when none is selected.
		if (applyToAll == 1)
		{
			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i].zoomStep(increase);
			}
		}
		else
		{
			if (this.checkPanelSelected(true))
			{
				this.getSelectedPanel().zoomStep(increase);
			}
		}
	}

	public void resetPanels(int applyToAll)
	{
		// Same rule: 1 fits every plane to the volume, and any other value fits only the selected
		// plane. The relayout timer calls this with 1.
		if (applyToAll == 1)
		{
			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i].fitPlaneToVolume();
			}
		}
		else
		{
			if (this.checkPanelSelected(true))
			{
				this.getSelectedPanel().fitPlaneToVolume();
			}
		}
	}

	public void restartRelayoutTimer()
	{
		// Locks the same timer object that refresh locks when stopping it.
		synchronized (relayoutTimer)
		{
			relayoutTimer.restart();
		}
	}

	public void resetView(int applyToAll)
	{
		// An applyToAll of 1 sets every plane to actual size; any other value sets only the
		// selected plane.
		if (applyToAll == 1)
		{
			for (int i = 0; i < imagePanels.length; i++)
			{
				imagePanels[i].zoomToActual();
			}
		}
		else
		{
			if (this.checkPanelSelected(true))
			{
				this.getSelectedPanel().zoomToActual();
			}
		}
	}

	public boolean checkPanelSelected(boolean showWarning)
	{
		// The warning dialog is parented to the screen's enclosing window.
		ScreenPanel parentWindow = parentPanel.getParentPanel();

		// Make sure a panel is actually selected.
		if (this.getSelectedPanel() == null)
		{
			if (showWarning)
			{
				GUIUtil.showMessageDialog(parentWindow, // parentWindow
						ServiceLocator.getResources().getString("warn.dlg.noImagePanelSelectedWarn.msg"), // msg
						ServiceLocator.getResources().getString("warn.dlg.generic.title"), // title
						JOptionPane.WARNING_MESSAGE); // type
			}

			return false;
		}

		return true;
	}
}
