package imageviewer.tool.measure;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameDropListener;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.jobs.ScreenPanel;
import imageviewer.tool.Tool;
import imageviewer.tool.ToolChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import elrono.cadmarker.Annotation2;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

/**
 * A component which hosts a tool panel instance for displaying options
 * specific for a particular tool.
 * 
 */
public class ToolOptionsContainer extends javax.swing.JPanel implements
		DockableFrameDropListener, DockableFrameListener,
		ScreenDisplayListener, ViewListener, ToolChangeListener,
		OverlayVisitor
{
	private ImageViewer viewer = null;
	private ScreenPanel panelManager = null;
	/**
	 * The active shutter's selection key when the selection panel was last built, or "" when there
	 * was none. drawZoomInfo compares against it.
	 */
	private String selectionKey = "";
	// 1 = wide layout, 0 = narrow layout
	private int layoutMode = 1;
	private DockingManager dockingManager = null;
	private DockableFrame frame = null;

	/**
	 * Creates a new ToolOptionsContainer instance.
	 * 
	 * @param argViewer
	 *            viewer instance
	 * @param argPanelMgr
	 *            reference to ScreenPanel
	 */
	public ToolOptionsContainer(ImageViewer argViewer, ScreenPanel argPanelMgr)
	{
		viewer = argViewer;
		panelManager = argPanelMgr;

		initLayout();

		// Listening starts only after initLayout has built the first tool panel.
		viewer.getLayoutManager().addListener(this);
	}

	/**
	 * The size follows the hosted panel, which in turn follows its wide or narrow mode.
	 */
	public java.awt.Dimension getPreferredSize()
	{
		ToolPanelBase contentPanel = getContentPanel();

		if (contentPanel != null)
		{
			return contentPanel.getPreferredSize();
		}

		return super.getPreferredSize();
	}

	public int getLayoutMode()
	{
		return layoutMode;
	}

	/**
	 * North and south docking switch to the wide layout, east and west to the narrow one. Any
	 * other side keeps the current mode. The layoutMode checks avoid switching when the mode
	 * already matches.
	 */
	private void updateLayoutForDockSide()
	{
		if (frame != null)
		{
			final int dockSide = frame.getContext().getCurrentDockSide();

			switch (dockSide)
			{
				case (DockContext.DOCK_SIDE_NORTH):
				case (DockContext.DOCK_SIDE_SOUTH):
				{
					if (this.layoutMode != 1)
					{
						applyWideLayout();
					}
				}
					break;

				case (DockContext.DOCK_SIDE_EAST):
				case (DockContext.DOCK_SIDE_WEST):
				{
					if (this.layoutMode != 0)
					{
						applyNarrowLayout();
					}
				}
					break;
			}
		}
	}

	/**
	 * The container's mode is updated even when no panel is hosted, so the next panel built reads
	 * the right mode.
	 */
	private void applyWideLayout()
	{
		ToolPanelBase contentPanel = getContentPanel();

		if (contentPanel != null)
		{
			contentPanel.showWideLayout();
		}

		this.layoutMode = 1;
	}

	private void applyNarrowLayout()
	{
		ToolPanelBase contentPanel = getContentPanel();

		if (contentPanel != null)
		{
			contentPanel.showNarrowLayout();
		}

		this.layoutMode = 0;
	}

	public DockableFrame getFrame()
	{
		return frame;
	}

	public DockableFrame createFrame()
	{
		// The frame key includes the screen id, so each screen panel gets its own frame.
		this.frame = new DockableFrame(
				"ToolOptionsToolbar.DockableFrame." + this.panelManager.getScreenId());

		this.frame.setAvailableButtons(14);
		this.frame.setShowGripper(true);
		this.frame.setTitle(ServiceLocator.getResources()
				.getString("toolOptionsPanel.title"));
		this.frame.setSideTitle(ServiceLocator.getResources()
				.getString("toolOptionsPanel.title"));
		this.frame.setTabTitle(ServiceLocator.getResources().getString(
				"toolOptionsPanel.title"));
		this.frame.getContentPane().add(this, BorderLayout.CENTER);
		this.frame.getContext().setInitMode(4);
		// The frame starts docked at the south, which matches the default wide mode.
		this.frame.getContext().setInitSide(DockContext.DOCK_SIDE_SOUTH);
		this.frame.getContext().setInitIndex(1);


		// Bounds for the south side are set before the first docking event arrives.
		applyDockBounds(DockContext.DOCK_SIDE_SOUTH);
		// One DisabledAction instance serves as the floating, close and dockable action.
		DisabledAction dockToolbarPanelAction = new DisabledAction(this);
		this.frame.setFloatingAction(dockToolbarPanelAction);
		this.frame.setCloseAction(dockToolbarPanelAction);
		this.frame.setMaximizable(false);
		this.frame.setDockableAction(dockToolbarPanelAction);
		this.frame.addDockableFrameListener(this);
		return this.frame;
	}

	/**
	 * North and south use 800 x 125, east and west use 190 x 800, each plus 2. For example, south
	 * docking gives 802 x 127 docked and autohide sizes, undocked at (100, 100). Other sides leave
	 * the bounds unchanged.
	 */
	private void applyDockBounds(int dockSide)
	{
		if (this.frame != null)
		{
			Dimension horizontalBounds = new Dimension(800, 125);
			Dimension verticBounds = new Dimension(190, 800);

			switch (dockSide)
			{
				case (DockContext.DOCK_SIDE_NORTH):
				case (DockContext.DOCK_SIDE_SOUTH):
				{
					frame.setUndockedBounds(new Rectangle(100, 100, (int)horizontalBounds
							.getWidth() + 2, (int)horizontalBounds.getHeight() + 2));
					frame.setDockedWidth((int)horizontalBounds.getWidth() + 2);
					frame.setDockedHeight((int)horizontalBounds.getHeight() + 2);
					frame.setAutohideWidth((int)horizontalBounds.getWidth() + 2);
					frame.setAutohideHeight((int)horizontalBounds.getHeight() + 2);
				}
					break;

				case (DockContext.DOCK_SIDE_WEST):
				case (DockContext.DOCK_SIDE_EAST):
				{
					frame.setUndockedBounds(new Rectangle(100, 100, (int)verticBounds
							.getWidth() + 2, (int)verticBounds.getHeight() + 2));
					frame.setDockedWidth((int)verticBounds.getWidth() + 2);
					frame.setDockedHeight((int)verticBounds.getHeight() + 2);
					frame.setAutohideWidth((int)verticBounds.getWidth() + 2);
					frame.setAutohideHeight((int)verticBounds.getHeight() + 2);
				}
					break;
			}
		}
	}

	private void initLayout()
	{
		// setContentPanel adds at BorderLayout.CENTER, so this layout is required.
		this.setLayout(new BorderLayout());
		this.revalidate();
		// Builds the first tool panel, so viewer.getLayoutManager() must already work when the
		// constructor runs.
		refreshCurrentTool();
	}

	/**
	 * Gets the tool panel hosted by this container.
	 * 
	 * @return ToolPanelBase instance, or null if nothing is being shown.
	 */
	public ToolPanelBase getContentPanel()
	{
		// Returns the first ToolPanelBase child, or null when there is none.
		Component comps[] = this.getComponents();

		for (int j = 0; j < comps.length; j++)
		{
			if (comps[j] instanceof ToolPanelBase)
			{
				return (ToolPanelBase)comps[j];
			}
		}

		return null;
	}

	/**
	 * Sets the panel that will be shown in the container.
	 * 
	 * @param argToolOptionsPanel
	 *            the new panel containing the tool options.
	 */
	private void setContentPanel(ToolPanelBase argToolOptionsPanel)
	{
		// The old panel detaches its listeners before removal, so it stops receiving display and
		// image events.
		ToolPanelBase current = getContentPanel();

		if (current != null)
		{
			current.removeListeners();
			this.remove(current);
		}

		if (argToolOptionsPanel != null)
		{
			this.add(argToolOptionsPanel, BorderLayout.CENTER);
		}

		this.revalidate();
		this.repaint();

		if (argToolOptionsPanel != null)
		{
			// A newly installed panel starts with no pending refresh.
			argToolOptionsPanel.clearPendingRefresh();
		}

		// The container's own listeners are always removed first and re-added below only for the
		// two selection tools. Under any other tool it does not listen.
		panelManager.getDisplayPanel().removeListener(this);

		ImagePanel selImg = panelManager.getDisplayPanel()
				.getSelectedPanel();

		if (selImg != null)
		{
			selImg.removeListener2(this);

			if (selImg.getImage() != null)
			{
				selImg.getImage().removeListener(this);
			}
		}

		// The active tool must be non-null here. Names are compared ignoring case.
		String key = viewer.getLayoutManager().getActiveTool().getToolName();

		if (key.equalsIgnoreCase("SelMeasShape")
				|| key.equalsIgnoreCase("SelAnnotShape"))
		{
			panelManager.getDisplayPanel().addListener(this);

			if (selImg != null)
			{
				selImg.addListener2(this);

				if (selImg.getImage() != null)
				{
					selImg.getImage().addListener(this);
				}
			}
		}
	}

	/**
	 * Sets the specified tool as active tool. This will replace the content of
	 * the container with a new tool panel.
	 * 
	 * @param tool
	 *            the tool for which to show the options.
	 */
	private void setActiveTool(Tool tool)
	{
		// A null tool leaves the current panel in place.
		if (tool == null)
		{
			return;
		}

		// A null panel from the factory leaves the container empty after the old panel is removed.
		ToolPanelBase cp = viewer.getLayoutManager().createTool(
				tool.getToolName(), panelManager, this);
		setContentPanel(cp);
	}

	private void refreshContentForSelection()
	{
		ToolPanelBase cp = viewer.getLayoutManager().createAnnotationTool(
				panelManager, this);
		setContentPanel(cp);

		// With no current image, or no active shutter, the stored key becomes "".
		DicomImage img = panelManager.getDisplayPanel().getSelectedImageData();

		if (img != null)
		{
			Annotation2 ann = img.getActiveShutter();

			if (ann != null)
			{
				selectionKey = ann.getSelectionKey();
			}
			else
			{
				selectionKey = "";
			}
		}
		else
		{
			selectionKey = "";
		}
	}

	/**
	 * Refreshes the tool options panel for the currently active tool.
	 */
	public void refreshCurrentTool()
	{
		
			setActiveTool(viewer.getLayoutManager().getActiveTool());
		
	}

	/**
	 * When the active tool changes, refresh the options panel.
	 */
	public void activeToolChanged(Tool oldTool, Tool newTool)
	{
		// A new panel is built on every change; the old and new tools are not compared.
		refreshCurrentTool();
	}

	/**
	 * Mouse button and wheel tool changes are ignored, so these methods are
	 * no-ops.
	 */
	public void leftButtonToolChanged(Tool oldTool, Tool newTool)
	{
	}

	public void rightButtonToolChanged(Tool oldTool, Tool newTool)
	{
	}

	public void wheelToolChanged(Tool oldTool, Tool newTool)
	{
	}

	/**
	 * Implementation of the ViewListener interface.
	 * 
	 * @param oldPanel
	 *            the ImagePanel that is unselected.
	 * @param newPanel
	 *            the new selected ImagePanel.
	 */
	public void selectedImageDisplayPanelChanged(ImagePanel oldPanel,
			ImagePanel newPanel)
	{
		// The container's image and panel listeners follow the selected panel.
		if (oldPanel != null)
		{
			DicomImage oldImg = oldPanel.getImage();

			if (oldImg != null)
			{
				oldImg.removeListener(this);
			}

			oldPanel.removeListener2(this);
		}

		if (newPanel != null)
		{
			DicomImage newImg = newPanel.getImage();

			if (newImg != null)
			{
				newImg.addListener(this);
			}

			newPanel.addListener2(this);
		}
	}

	/**
	 * Implementation of the ViewListener interface.
	 * 
	 * @param oldPanel
	 *            old selected (hover) ImagePanel.
	 * @param newPanel
	 *            new selected (hover) ImagePanel.
	 */
	public void hoverImageDisplayPanelChanged(ImagePanel oldPanel,
			ImagePanel newPanel)
	{
	}

	/**
	 * Implementation of the ViewListener interface. Invoked when the displayed
	 * image changes in the study panel.
	 */
	public void displayedImageChangedInStudyPanel(StudyDisplayPanel panel,
			SeriesDisplayPanel seriesPanel, ImagePanel imgPanel,
			DicomImage oldImage, DicomImage newImage)
	{
	}

	/**
	 * Implementation of the ViewListener interface. Invoked when the displayed
	 * viewing series has changed in the study panel.
	 */
	public void displayedViewingSeriesChangedInStudyPanel(
			StudyDisplayPanel panel, SeriesDisplayPanel seriesPanel,
			Series oldSeries /* old viewing series(series currently being viewed */,
			Series newSeries /* new viewing series */)
	{
	}

	/**
	 * Implementation of the ViewListener interface. Invoked when the number of
	 * the rows and/or columns changes for a screen panel.
	 */
	public void seriesTilingChangedInStudyPanel(StudyDisplayPanel panel,
			int tilingRows, int tilingCols, int oldTRows, int oldTCols)
	{
	}

	/**
	 * Implementation of the ViewListener interface. Invoked when a study
	 * display panel is added.
	 */
	public void studyDisplayPanelAdded(StudyDisplayPanel panel)
	{
	}

	/**
	 * Implementation of the ViewListener interface. Invoked when a study
	 * display panel is removed.
	 */
	public void studyDisplayPanelRemoved(StudyDisplayPanel panel)
	{
	}

	/**
	 * This method is fired when the image shown in an image panel changes.
	 * 
	 * @param panel
	 *            the image panel.
	 * @param oldImg
	 *            the old image in the panel.
	 * @param newImg
	 *            the new image in the panel.
	 */
	public void onImageChanged(ImagePanel panel, DicomImage oldImg,
			DicomImage newImg)
	{
		if (oldImg != null)
		{
			oldImg.removeListener(this);
		}

		if (newImg != null)
		{
			newImg.addListener(this);
		}
	}

	public void onPanelRemoved(ImagePanel panel)
	{
	}

	public void onPanelChanged(ImagePanel panel)
	{
	}

	public void drawTopLeft(DicomImage img)
	{
	}

	public void drawBottomLeft(DicomImage img)
	{
	}

	public void drawWindowInfo(DicomImage img)
	{
	}

	public void drawImageInfo(DicomImage img)
	{
	}

	public void drawBottomRight(DicomImage img)
	{
	}

	public void drawAnnotations(DicomImage img)
	{
	}

	public void drawScale(DicomImage img)
	{
	}

	public void drawPatientInfo(DicomImage img)
	{
	}

	public void drawStudyInfo(DicomImage img)
	{
	}

	public void drawTopRight(DicomImage img)
	{
	}

	public void drawSeriesInfo(DicomImage img)
	{
	}

	public void drawCenter(DicomImage img)
	{
	}

	public void blendImages(RenderedImage img1, RenderedImage img2)
	{
	}

	/**
	 * While a selection tool is active, overlay drawing serves as a check for selection changes.
	 * Because && binds tighter than ||, the selection panel is rebuilt when a shutter's key
	 * differs from the stored one, or when there is no shutter but the stored key is non-empty.
	 */
	public void drawZoomInfo(DicomImage img)
	{
		String key = viewer.getLayoutManager().getActiveTool().getToolName();

		if (key.equalsIgnoreCase("SelMeasShape")
				|| key.equalsIgnoreCase("SelAnnotShape"))
		{
			DicomImage currentImg = panelManager.getDisplayPanel().getSelectedImageData();

			if (currentImg != null)
			{
				Annotation2 ann = currentImg.getActiveShutter();

				if ((ann != null && !ann.getSelectionKey().equals(selectionKey))
						|| ann == null && !selectionKey.equals(""))
				{
					refreshContentForSelection();
				}
			}
		}
	}

	/**
	 * For this frame, side -1 is refused. When docking onto another frame, that frame's current
	 * side is used, and bounds are resized before the move is allowed. Other frames are always
	 * allowed.
	 */
	public boolean isDockingAllowed(DockableFrame dockable, Component newMaster,
			int newSide)
	{
		if (dockable.equals(this.frame))
		{
			if (newSide == -1)
			{
				return false;
			}

			int side = newSide;

			if (newMaster instanceof DockableFrame)
			{
				side = ((DockableFrame)newMaster).getContext()
						.getCurrentDockSide();
			}

			applyDockBounds(side);

			return true;
		}

		return true;
	}

	public void dockableFrameAdded(DockableFrameEvent event)
	{
		// The drop listener is moved only when the frame belongs to a different docking manager,
		// and it is removed from the old manager first.
		if (!StringUtil.areEqual(dockingManager, event.getDockableFrame()
				.getDockingManager()))
		{
			if (dockingManager != null)
			{
				dockingManager.removeDockableFrameDropListener(this);
			}

			this.dockingManager = event.getDockableFrame().getDockingManager();
			this.dockingManager.addDockableFrameDropListener(this);
		}

		updateLayoutForDockSide();
	}

	public void dockableFrameDocked(DockableFrameEvent e)
	{
		// Bounds are set for the new side before the layout mode is updated.
		applyDockBounds(e.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForDockSide();
	}

	public void dockableFrameMoved(DockableFrameEvent e)
	{
		applyDockBounds(e.getDockableFrame().getContext().getCurrentDockSide());
		updateLayoutForDockSide();
	}

	public void dockableFrameTabShown(DockableFrameEvent e)
	{
	}

	public void dockableFrameActivated(DockableFrameEvent e)
	{
	}

	public void dockableFrameAutohidden(DockableFrameEvent e)
	{
	}

	public void dockableFrameAutohideShowing(DockableFrameEvent e)
	{
	}

	public void dockableFrameDeactivated(DockableFrameEvent e)
	{
	}

	public void dockableFrameFloating(DockableFrameEvent e)
	{
	}

	public void dockableFrameHidden(DockableFrameEvent e)
	{
	}

	public void dockableFrameMaximized(DockableFrameEvent e)
	{
	}

	public void dockableFrameRemoved(DockableFrameEvent e)
	{
	}

	public void dockableFrameRestored(DockableFrameEvent e)
	{
	}

	public void dockableFrameShown(DockableFrameEvent e)
	{
	}

	public void dockableFrameTabHidden(DockableFrameEvent e)
	{
	}

	public void dockableFrameTransferred(DockableFrameEvent e)
	{
	}
}
