/*
 * Steps through image stacks by vertical mouse drags and by signed click counts. On standard
 * panels these move frame by frame, or go through the study panel's scrollSeries when manual or
 * series sync is on; MPR panels move their plane instead. With alt, a click steps once, or scrolls
 * the study for a synced single-tile layout; with shift, a click changes series. setTarget clears
 * the recorded positions whenever events come from another panel.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;

import java.awt.event.InputEvent;

import elrono.cadmarker.Annotation2;
import elrono.util.StringUtil;

public class SelectStackTool extends Tool {
	protected int startX = -1;
	protected int startY = -1;
	protected int lastX = -1;
	protected int lastY = -1;

	public SelectStackTool(ImageViewer imageViewerContainer) {
		super(imageViewerContainer, "SelectStack");
		wheelEnabled = true;
	}

	@Override
	public void onActivate() {
		super.onActivate();
		startX = -1;
		startY = -1;
		lastX = -1;
		lastY = -1;
	}

	@Override
	public void mousePressed(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);
		startX = x;
		startY = y;
		lastX = startX;
		lastY = startY;
		cursor = Annotation2.STACK_CURSOR;
		display.resetOverlay();
	}

	@Override
	public void mouseDragged(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);
		// Every 4 pixels of vertical drag make one step. Integer division truncates toward zero,
		// so from lastY 100 a move to 103 gives 0 and a move to 108 gives 2.
		int delta = (y - lastY) / 4;

		if (display instanceof ImageDisplayPanelStd) {
			SeriesDisplayPanel m = ((ImageDisplayPanelStd) display).getDisplayModel();
			StudyDisplayPanel m2 = m.getStudyPanel();

			// A positive delta, from dragging down, goes forward; with sync on, the study panel's
			// scrollSeries takes the step instead.
			if (delta > 0) {
				if (m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) {
					if (m2 != null)
						m2.scrollSeries(delta, false);
				} else
					m.showNextFrame((ImageDisplayPanelStd) display, delta, false);
			} else if (delta < 0) {
				// The delta is negated so showFrameOffset receives a positive count, while
				// scrollSeries gets the original negative value back.
				delta = -delta;
				if (m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) {
					if (m2 != null)
						m2.scrollSeries(-delta, false);
				} else
					m.showFrameOffset((ImageDisplayPanelStd) display, delta, false);
			}
		} else if (display instanceof ImageDisplayPanelMPR2D) {
			((ImageDisplayPanelMPR2D) display).getViewerContainer().getOverview().getCanvas()
					.movePlane(display.getPanelIndex(), -delta);
		}

		// Reset some params for the new situation.
		if (Math.abs(delta) >= 1) {
			// lastY moves only after a whole step, so slow drags of under 4 pixels per event still
			// add up to a step.
			lastX = x;
			lastY = y;
		}
	}

	@Override
	public void mouseExited(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);
		if (display instanceof ImageDisplayPanelStd)
			((ImageDisplayPanelStd) display).getDisplayModel().getStudyPanel().isPanelSynced((ImageDisplayPanelStd) display);
		else if (display instanceof ImageDisplayPanelMPR2D)
			((ImageDisplayPanelMPR2D) display).getViewerContainer().panelExited((ImageDisplayPanelMPR2D) display);
	}

	@Override
	public void mouseWheelMoved(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);

		// For the wheel, this tool only hit-tests points and shapes under the cursor through
		// ShapeTool.
		ShapeTool.hitTestPoints(this, newdisplay, x, y, modifiers);
		ShapeTool.hitTestShapes(this, newdisplay, x, y, modifiers);
	}

	@Override
	public void mouseReleased(ImagePanel newdisplay, int x, int y, int modifiers) {
		cursor = Annotation2.DEFAULT_CURSOR;
	}

	@Override
	public void mouseClicked(ImagePanel newdisplay, int clicks, int modifiers) {
		setTarget(newdisplay);
		if (display == null)
			return;

		// These tests use the extended modifier masks, so modifiers must carry the *_DOWN_MASK
		// bits.
		boolean bAltClick = (modifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;
		boolean bShiftClick = (modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;

		if (display instanceof ImageDisplayPanelStd) {
			SeriesDisplayPanel m = ((ImageDisplayPanelStd) display).getDisplayModel();
			StudyDisplayPanel m2 = m.getStudyPanel();

			if (m == null)
				return;

			// clicks is signed: positive steps forward and negative steps backward. Alt steps once
			// whatever the count, unless the layout is a synced 1x1, where the study scrolls by
			// clicks; shift changes series once per click.
			if (clicks > 0) {
				if (bAltClick) {
					if ((m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) && m.getTileColumns() == 1 && m.getTileRows() == 1) {
						m2.scrollSeries(clicks, false);
					} else
						m.stepForward((ImageDisplayPanelStd) display, false);
				} else if (bShiftClick) {
					for (int n = 0; n < clicks; n++)
						m.showNextSeries(false);
				} else {
					if (m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) {
						m2.scrollSeries(clicks, false);
					} else
						m.showNextFrame((ImageDisplayPanelStd) display, clicks, false);
				}
			} else if (clicks < 0) {
				if (bAltClick) {
					if ((m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) && m.getTileColumns() == 1 && m.getTileRows() == 1) {
						m2.scrollSeries(clicks, false);
					} else
						m.stepBackward((ImageDisplayPanelStd) display, false);
				} else if (bShiftClick) {
					// The loop counts down from 0 to clicks, so clicks = -3 shows the previous
					// series three times.
					for (int n = 0; n > clicks; n--)
						m.showPreviousSeries(false);
				} else {
					if (m2.isManualSyncEnabled() || m2.isSeriesSyncEnabled()) {
						m2.scrollSeries(clicks, false);
					} else
						m.showFrameOffset((ImageDisplayPanelStd) display, -clicks, false);
				}
			}
		}

		else if (display instanceof ImageDisplayPanelMPR2D) {
			((ImageDisplayPanelMPR2D) display).getViewerContainer().getOverview().getCanvas()
					.movePlane(display.getPanelIndex(), -clicks);
		}
	}

	/**
	 * Unlike PanTool, this also clears the last position, so a drag never measures from another
	 * panel's point.
	 */
	private void setTarget(ImagePanel newdisplay) {
		if (!StringUtil.areEqual(display, newdisplay)) {
			startX = -1;
			startY = -1;
			lastX = -1;
			lastY = -1;
		}

		display = newdisplay;
	}

}
