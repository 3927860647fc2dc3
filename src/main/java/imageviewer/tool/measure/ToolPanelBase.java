package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.ScreenDisplayListener;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.ViewListener;
import imageviewer.jobs.ScreenPanel;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;

import javax.swing.Timer;

import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.SeriesListener2;

/**
 * Base class for tool options panels.
 * 
 */
public class ToolPanelBase extends javax.swing.JPanel implements
		ScreenDisplayListener, ViewListener, OverlayVisitor, SeriesListener2
{
	protected ImageViewer viewer = null;
	protected ScreenPanel panelManager = null;
	protected ToolOptionsContainer container = null;
	// 1 = wide layout, 0 = narrow layout
	protected int layoutMode = 1;
	protected Tool activeTool = null;
	/**
	 * Set by markPendingRefresh when the selected image changes. It is cleared by the timer, by
	 * layout switches and by RefreshRunnable3.
	 */
	protected boolean refreshPending = false;
	protected Timer refreshTimer;

	/**
	 * Creates a new ToolPanelBase instance.
	 * 
	 * @param argViewer
	 *            viewer instance
	 * @param argPanelMgr
	 *            panel manager for the screen panel.
	 * @param argCTC
	 *            tool options container for this instance.
	 * @param argTool
	 *            the tool instance.
	 */
	public ToolPanelBase(ImageViewer argViewer, ScreenPanel argPanelMgr,
			ToolOptionsContainer argCTC, Tool argTool)
	{
		super();

		viewer = argViewer;
		panelManager = argPanelMgr;
		container = argCTC;
		activeTool = argTool;
		// Registered with the display panel so that selectedImageDisplayPanelChanged can move the
		// image listeners to each newly selected panel.
		panelManager.getDisplayPanel().addListener(this);

		ImagePanel selImg = panelManager.getDisplayPanel()
				.getSelectedPanel();

		if (selImg != null)
		{
			// Listens to the panel selected at construction time; later selections are handled in
			// selectedImageDisplayPanelChanged.
			selImg.addListener2(this);

			if (selImg.getImage() != null)
			{
				selImg.getImage().addListener(this);
			}
		}

		// timer that periodically clears a pending refresh
		int delay = 250; // milliseconds
		ActionListener taskPerformer = new RefreshTimerListener(this);

		// A javax.swing.Timer fires on the event dispatch thread, every 250 ms from construction
		// on.
		refreshTimer = new Timer(delay, taskPerformer);
		refreshTimer.start();
	}

	/**
	 * The container calls this before it removes the panel. The image stack listener is removed as
	 * well, because selection changes may have added it.
	 */
	public void removeListeners()
	{
		panelManager.getDisplayPanel().removeListener(this);
		refreshTimer.stop();

		ImagePanel selImg = panelManager.getDisplayPanel()
				.getSelectedPanel();

		if (selImg != null)
		{
			selImg.removeListener2(this);

			if (selImg.getImage() != null)
			{
				if (selImg.getImage().getImageStack() != null)
				{
					selImg.getImage().getImageStack().removeListener(this);
				}

				selImg.getImage().removeListener(this);
			}
		}
	}

	/**
	 * Invoked when the selected image panel changes. Moves the listeners from
	 * the old panel and its image to the new ones.
	 */
	public synchronized void selectedImageDisplayPanelChanged(
			ImagePanel oldPanel, ImagePanel newPanel)
	{
		// Each level is null-checked, since a panel may have no image and an image may have no
		// stack. Listeners come off the old objects before they go on the new ones.
		if (oldPanel != null)
		{
			DicomImage oldImg = oldPanel.getImage();

			if (oldImg != null)
			{
				if (oldImg.getImageStack() != null)
				{
					oldImg.getImageStack().removeListener(this);
				}

				oldImg.removeListener(this);
			}

			oldPanel.removeListener2(this);
		}

		if (newPanel != null)
		{
			DicomImage newImg = newPanel.getImage();

			if (newImg != null)
			{
				if (newImg.getImageStack() != null)
				{
					newImg.getImageStack().addListener(this);
				}

				newImg.addListener(this);
			}

			newPanel.addListener2(this);
		}

		// The pending flag is cleared on the event thread, the same thread the refresh timer uses.
		GUIUtil.runOnEventThread(new RefreshRunnable3(this), false);
	}

	/**
	 * Invoked when the user hovers the mouse over an image in the screen panel.
	 */
	public void hoverImageDisplayPanelChanged(ImagePanel oldPanel,
			ImagePanel newPanel)
	{
	}

	/**
	 * Invoked when the displayed image changes in the study panel.
	 */
	public void displayedImageChangedInStudyPanel(
			StudyDisplayPanel panel,
			SeriesDisplayPanel seriesPanel,
			ImagePanel imgPanel /* new image panel */,
			DicomImage oldImage /* old dicomimage */,
			DicomImage newImage /* new dicomimage */)
	{
	}

	/**
	 * Invoked when the displayed viewing series has changed in the viewing
	 * panel.
	 */
	public void displayedViewingSeriesChangedInStudyPanel(
			StudyDisplayPanel panel, SeriesDisplayPanel seriesPanel,
			Series oldSeries /* old viewing series(series currently being viewed */,
			Series newSeries /* new viewing series */)
	{
	}

	/**
	 * Invoked when the number of the rows and/or columns changes for a screen
	 * panel.
	 */
	public void seriesTilingChangedInStudyPanel(StudyDisplayPanel panel,
			int tilingRows, int tilingCols, int oldTRows, int oldTCols)
	{
	}

	/**
	 * Invoked when a study display panel is added.
	 */
	public void studyDisplayPanelAdded(StudyDisplayPanel panel)
	{
	}

	/**
	 * Invoked when a study display panel is removed.
	 */
	public void studyDisplayPanelRemoved(StudyDisplayPanel panel)
	{
	}


	/**
	 * Fired when the image shown in a panel changes. Removes listener from the
	 * old image and adds listener to the new image.
	 * 
	 * @param oldImg
	 *            the previous image.
	 * @param newImg
	 *            the new image.
	 */
	public synchronized void onImageChanged(ImagePanel panel,
			DicomImage oldImg, DicomImage newImg)
	{
		// The stack listener moves together with the image listener.
		if (oldImg != null)
		{
			if (oldImg.getImageStack() != null)
			{
				oldImg.getImageStack().removeListener(this);
			}

			oldImg.removeListener(this);
		}

		if (newImg != null)
		{
			if (newImg.getImageStack() != null)
			{
				newImg.getImageStack().addListener(this);
			}

			newImg.addListener(this);
		}

		// This only marks the refresh; the timer clears it within about 250 ms.
		markPendingRefresh();
	}

	public synchronized void onPanelChanged(ImagePanel panel)
	{
	}

	public synchronized void onPanelRemoved(ImagePanel panel)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawTopLeft(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawTopRight(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawBottomLeft(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawBottomRight(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawCenter(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawPatientInfo(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawStudyInfo(DicomImage img)
	{
	}

	/**
	 * Implementation of OverlayVisitor interface.
	 */
	public void drawSeriesInfo(DicomImage img)
	{
	}

	public void drawImageInfo(DicomImage img)
	{
	}

	public void drawWindowInfo(DicomImage img)
	{
	}

	public void drawZoomInfo(DicomImage img)
	{
	}

	public void drawAnnotations(DicomImage img)
	{
	}

	public void drawScale(DicomImage img)
	{
	}

	public void blendImages(RenderedImage img1, RenderedImage img2)
	{
	}

	/**
	 * Notification that an {@link elrono.model.DicomImage} has been
	 * added to a series.
	 * 
	 * @param series
	 *            the series of the added image.
	 * @param img
	 *            the image that was added.
	 */
	public void onImageAdded(Series series, DicomImage img)
	{
	}

	/**
	 * Notification that an {@link elrono.model.DicomImage} has been
	 * replaced in a series.
	 * 
	 * @param series
	 *            the series of the replaced image.
	 * @param oldImg
	 *            the old image.
	 * @param newImg
	 *            the new image.
	 */
	public void onImageReplaced(Series series, DicomImage oldImg,
			DicomImage newImg)
	{
	}

	/**
	 * Notification that an {@link elrono.model.Series} selection has
	 * changed.
	 * 
	 * @param series
	 *            the series whose selection has changed.
	 * @param selected
	 *            true if the series is selected, false otherwise.
	 */
	public void onSelectionChanged(Series series, boolean selected)
	{
	}

	/**
	 * Notification that an {@link elrono.model.Series} hidden state has
	 * changed.
	 * 
	 * @param series
	 *            the series whose hidden state has changed.
	 * @param hidden
	 *            true if the series is hidden, false otherwise.
	 */
	public void onHiddenChanged(Series series, boolean hidden)
	{
	}

	/**
	 * Sets the tool panel to use the wide layout.
	 * Subclasses should override the onLayoutChanged() to adjust their
	 * components in response to this change.
	 */
	public void showWideLayout()
	{
		// layoutMode is set before onLayoutChanged runs, so overrides see the new mode.
		this.layoutMode = 1;
		onLayoutChanged();
		// clearPendingRefresh can be overridden, so subclass work also runs on each layout switch.
		clearPendingRefresh();
	}

	/**
	 * Sets the tool panel to use the narrow layout.
	 * Subclasses should override the onLayoutChanged() to adjust their
	 * components in response to this change.
	 */
	public void showNarrowLayout()
	{
		this.layoutMode = 0;
		onLayoutChanged();
		clearPendingRefresh();
	}

	/**
	 * Override in subclasses to adjust components after a layout was applied.
	 * 
	 */
	public void onLayoutChanged()
	{
	}

	/**
	 * Clears any pending refresh operations.
	 */
	public void clearPendingRefresh()
	{
		refreshPending = false;
	}

	/**
	 * Marks that a refresh action is pending.
	 */
	public void markPendingRefresh()
	{
		refreshPending = true;
	}
}
