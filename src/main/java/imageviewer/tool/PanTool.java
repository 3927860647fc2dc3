/*
 * Pans image views by mouse drag. A press records the start point and the target panel, and each
 * drag shifts view origins by the distance from that start point, clamped to the rendered image.
 * The zoomOpsApplyTo setting decides whether the shift goes to the active panel only, to every
 * tile of its series panel, or to every panel of the study across dockable viewers. For MPR
 * panels, the drag since the previous event is turned into a 3D offset that moves the panel's
 * plane instead. setTarget resets the start point whenever events come from a different panel.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.print.AnnotationManager;
import imageviewer.settings.UserSettings;

import java.util.ArrayList;

import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.cadmarker.Annotation2;
import elrono.util.StringUtil;

public class PanTool extends Tool {
	/**
	 * Press point in screen pixels, -1 until a press is recorded; onActivate and a change of panel
	 * set it back to -1.
	 */
	protected int startX = -1;
	protected int startY = -1;
	/**
	 * Previous drag position; only the MPR branch reads it, to get the step since the last event.
	 */
	protected int lastX = -1;
	protected int lastY = -1;

	public PanTool(ImageViewer imageViewerContainer) {
		super(imageViewerContainer, "Pan");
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
		cursor = Annotation2.MOVE_CURSOR;
		startX = x;
		startY = y;
		lastX = startX;
		lastY = startY;
		display.resetOverlay();
	}

	@Override
	public void mouseDragged(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);
		// Standard panels and annotation managers pan by scrolling, and the mode setting picks how
		// many panels move.
		if (display instanceof ImageDisplayPanelStd || display instanceof AnnotationManager) {

			// There is nothing to clamp against until an image is rendered.
			if (display.getRenderedImage() == null)
				return;

			int newX = 0, newY = 0, viewWidth = 0, viewHeight = 0, viewX = 0, viewY = 0;

			// Apply to the active panel only
			if (UserSettings.getInstance().zoomOpsApplyTo == 0
					|| display instanceof AnnotationManager) {
				// Mode 0, and any annotation manager, moves only this panel. The drag vector is
				// start minus current, so dragging right lowers the view origin.
				viewWidth = (int) display.getViewWidth();
				viewHeight = (int) display.getViewHeight();
				viewX = (int) display.getViewX();
				viewY = (int) display.getViewY();

				newX = viewX + (startX - x);
				newY = viewY + (startY - y);

				// Don't allow the view to fall off the screen.
				if (newX < 0)
					newX = 0;
				// Clamping example: with image width 512, view width 200 and newX 400, the sum 600
				// is >= 512, so newX becomes 512 - 200 - 1 = 311. The two later checks win when
				// the view is at least as wide or tall as the image, and pin that axis to 0.
				if (newX + viewWidth >= display.getRenderedImage().getWidth())
					newX = ((int) display.getRenderedImage().getWidth()) - viewWidth - 1;
				if (newY < 0)
					newY = 0;
				if (newY + viewHeight >= display.getRenderedImage().getHeight())
					newY = ((int) display.getRenderedImage().getHeight()) - viewHeight - 1;
				if (viewWidth >= ((int) display.getRenderedImage().getWidth()))
					newX = 0;
				if (viewHeight >= ((int) display.getRenderedImage().getHeight()))
					newY = 0;

				display.clearFixedSize();

				display.scrollTo(newX, newY, false);
			} else if (UserSettings.getInstance().zoomOpsApplyTo == 1) {
				// Mode 1 moves every tile of the series panel by one shared shift. Annotation
				// managers took the first branch, so display here is an ImageDisplayPanelStd.
				SeriesDisplayPanel m = ((ImageDisplayPanelStd) display).getDisplayModel();

				if (m != null) {

					// Starting at Integer.MAX_VALUE lets the first tile with an image set the
					// minimum.
					int newXMin = Integer.MAX_VALUE;
					int newYMin = Integer.MAX_VALUE;

					for (int i = 0; i < m.getTileColumns() * m.getTileRows(); i++) {
						if (m.getPanel(i).getRenderedImage() != null) {
							viewWidth = (int) m.getPanel(i).getViewWidth();
							viewHeight = (int) m.getPanel(i).getViewHeight();
							viewX = (int) m.getPanel(i).getViewX();
							viewY = (int) m.getPanel(i).getViewY();

							newX = viewX + (startX - x);
							newY = viewY + (startY - y);

							// Don't allow the view to fall off the screen.
							if (newX < 0)
								newX = 0;
							if (newX + viewWidth >= m.getPanel(i).getRenderedImage().getWidth())
								newX = ((int) m.getPanel(i).getRenderedImage().getWidth()) - viewWidth - 1;
							if (newY < 0)
								newY = 0;
							if (newY + viewHeight >= m.getPanel(i).getRenderedImage().getHeight())
								newY = ((int) m.getPanel(i).getRenderedImage().getHeight()) - viewHeight - 1;
							if (viewWidth >= ((int) m.getPanel(i).getRenderedImage().getWidth()))
								newX = 0;
							if (viewHeight >= ((int) m.getPanel(i).getRenderedImage().getHeight()))
								newY = 0;
							// The clamped shift with the smallest magnitude is kept, so every tile
							// moves by the least any tile allows. If one tile could move 30 and
							// another only 10, both move 10.
							if (Math.abs(newX - viewX) < Math.abs(newXMin))
								newXMin = newX - viewX;
							if (Math.abs(newY - viewY) < Math.abs(newYMin))
								newYMin = newY - viewY;
						}
					}

					// The second pass applies the shared shift to every tile, including tiles
					// skipped above for having no rendered image.
					for (int i = 0; i < m.getTileColumns() * m.getTileRows(); i++) {

						viewX = (int) m.getPanel(i).getViewX();
						viewY = (int) m.getPanel(i).getViewY();

						newX = viewX + newXMin;
						newY = viewY + newYMin;

						m.getPanel(i).clearFixedSize();

						m.getPanel(i).scrollTo(newX, newY, false);
					}
				}
			} else if (UserSettings.getInstance().zoomOpsApplyTo == 2) {
				// Mode 2 computes the same shared minimum across all panels that collectSeries
				// gathers for this study.
				SeriesDisplayPanel panel = ((ImageDisplayPanelStd) display).getDisplayModel();
				if (panel != null) {
					StudyDisplayPanel panel2 = panel.getStudyPanel();
					if (panel2 != null) {
						int newXMin = Integer.MAX_VALUE;
						int newYMin = Integer.MAX_VALUE;

						// Collect all panels of the study shown in the active viewers.
						Study study = panel2.getHangingProtocol();
						// collectSeries adds the study's panels from each dockable viewer that has a
						// display panel to pid.
						ArrayList<ImageDisplayPanelStd> pid = new ArrayList<>();
						ArrayList<ScreenPanel> cvs = viewer.getViewers();
						for (int n = 0; n < cvs.size(); n++) {
							if (cvs.get(n).isDockable()) {
								if (cvs.get(n).getDisplayPanel() != null)
									cvs.get(n).getDisplayPanel().collectSeries(study, pid);
							}
						}

						for (int n = 0; n < pid.size(); n++) {
							viewWidth = (int) pid.get(n).getViewWidth();
							viewHeight = (int) pid.get(n).getViewHeight();
							viewX = (int) pid.get(n).getViewX();
							viewY = (int) pid.get(n).getViewY();
							newX = viewX + (startX - x);
							newY = viewY + (startY - y);

							// Don't allow the view to fall off the screen.
							if (newX < 0)
								newX = 0;
							if (newX + viewWidth >= pid.get(n).getRenderedImage().getWidth())
								newX = ((int) pid.get(n).getRenderedImage().getWidth()) - viewWidth - 1;
							if (newY < 0)
								newY = 0;
							if (newY + viewHeight >= pid.get(n).getRenderedImage().getHeight())
								newY = ((int) pid.get(n).getRenderedImage().getHeight()) - viewHeight - 1;
							if (viewWidth >= ((int) pid.get(n).getRenderedImage().getWidth()))
								newX = 0;
							if (viewHeight >= ((int) pid.get(n).getRenderedImage().getHeight()))
								newY = 0;
							if (Math.abs(newX - viewX) < Math.abs(newXMin))
								newXMin = newX - viewX;
							if (Math.abs(newY - viewY) < Math.abs(newYMin))
								newYMin = newY - viewY;
						}

						// Now pan those values based on their layout in the screen.
						for (int n = 0; n < pid.size(); n++) {
							viewX = (int) pid.get(n).getViewX();
							viewY = (int) pid.get(n).getViewY();
							newX = viewX + newXMin;
							newY = viewY + newYMin;
							pid.get(n).clearFixedSize();

							// Depending on the alignment we have out of the displayed series, that will
							// determined if we will pan horizontally or vertically when we decide to pan.
							if (pid.get(n).getHorizontalAlign() != display.getHorizontalAlign()
									&& pid.get(n).getVerticalAlign() == display.getVerticalAlign()) {
								// When only the horizontal alignment differs from the active
								// panel, only y changes; when only the vertical alignment differs,
								// only x changes; otherwise both axes move.
								pid.get(n).scrollTo((int) pid.get(n).getViewX(), newY, false);
							} else if (pid.get(n).getHorizontalAlign() == display.getHorizontalAlign()
									&& pid.get(n).getVerticalAlign() != display.getVerticalAlign()) {
								pid.get(n).scrollTo(newX, (int) pid.get(n).getViewY(), false);
							} else {
								pid.get(n).scrollTo(newX, newY, false);
							}
						}
					}
				}
			}
		} else if (display instanceof ImageDisplayPanelMPR2D) {
			// MPR panels move their plane instead of scrolling. Screen points become pixel units
			// by removing the offset and dividing by zoom, so with zoom 2 a 10-pixel move is a
			// step of 5.
			double offsetX = ((ImageDisplayPanelMPR2D) display).getOffsetX();
			double offsetY = ((ImageDisplayPanelMPR2D) display).getOffsetY();
			float zoom = display.getZoom();

			// Compute pixel values
			double vX = (x - offsetX) / zoom;
			double vY = (y - offsetY) / zoom;

			double lastVX = (lastX - offsetX) / zoom;
			double lastVY = (lastY - offsetY) / zoom;

			double iX = vX - lastVX;
			double iY = vY - lastVY;

			// Map to image space
			DicomImage image = display.getImage();
			// The step is scaled by the probe values at pixel (0,0) and then spread along the
			// spacing vector and the direction vector. The negated sum goes to movePlane for this
			// panel.
			double pX = iX * image.getProbeX(0, 0);
			double pY = iY * image.getProbeY(0, 0);

			double[] rX = new double[] { pX * image.getPixelSpacingX(), pX * image.getPixelSpacingY(),
					pX * image.getSliceThickness() };

			double[] rY = new double[] { pY * image.getDirectionX(), pY * image.getDirectionY(),
					pY * image.getDirectionZ() };

			double coords[] = new double[] { -(rX[0] + rY[0]), -(rX[1] + rY[1]), -(rX[2] + rY[2]) };

			ImageDisplayPanelMPR2D panel = (ImageDisplayPanelMPR2D) display;

			panel.getViewerContainer().getOverview().getCanvas().movePlane(display.getPanelIndex(), coords);
		}

		// Reset some params for the new situation.
		lastX = x;
		lastY = y;
	}

	@Override
	public void mouseReleased(ImagePanel newdisplay, int x, int y, int modifiers) {
		cursor = Annotation2.DEFAULT_CURSOR;
	}

	@Override
	public void mouseExited(ImagePanel newdisplay, int x, int y, int modifiers) {
		setTarget(newdisplay);
		if (display instanceof ImageDisplayPanelStd)
			((ImageDisplayPanelStd) display).getDisplayModel().getStudyPanel().isPanelSynced((ImageDisplayPanelStd) display);
	}

	/**
	 * When the target panel changes, only the start point is reset; lastX and lastY are kept.
	 */
	private void setTarget(ImagePanel newdisplay) {
		if (!StringUtil.areEqual(display, newdisplay)) {
			startX = -1;
			startY = -1;
		}

		display = newdisplay;
	}
}
