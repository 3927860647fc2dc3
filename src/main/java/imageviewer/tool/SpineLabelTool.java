/*
 * Places and edits spine labels on an image. A press either grabs an existing lead under the
 * cursor, which drags then move within the image plane, or maps the click to a 3D point and adds a
 * new VertebraMarker lead to the Combination being built, creating it on first use. Moving the
 * mouse calls showMenu, which offers ascending and descending ordering submenus for the study's
 * focused Combination, or removes it when it has fewer than two leads, and then forgets the
 * Combination being built. planeOrigin holds -Double.MAX_VALUE while unset.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.cadmarker.Annotation;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.AnnotationGroup;
import elrono.cadmarker.Combination;
import elrono.cadmarker.VertebraMarker;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;
import elrono.util.VectorMath;

public class SpineLabelTool extends Tool {
	/**
	 * Combination that new leads are added to; it stays null until the next new lead creates one.
	 */
	protected Combination labelSet = null;
	protected int anchorX = -1;
	protected int anchorY = -1;
	protected int lastX = -1;
	protected int lastY = -1;
	protected double[] planeOrigin = new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
	/**
	 * Lead grabbed by the current press; drags move it, and release clears it.
	 */
	protected VertebraMarker activeRange = null;

	public SpineLabelTool(ImageViewer imageViewerContainer) {
		super(imageViewerContainer, "SpineLabel");
	}

	/**
	 * display must be set before this is called.
	 */
	protected Study getModel() {
		return display.getSeries();
	}

	@Override
	public void onActivate() {
		super.onActivate();

		// A Combination left with fewer than two leads is taken off its panel instead of being
		// kept.
		if (labelSet != null) {
			if (labelSet.getLeadCount() < 2)
				labelSet.getPanel().removeSelection(labelSet);

			labelSet = null;
		}

		anchorX = -1;
		anchorY = -1;
		lastX = -1;
		lastY = -1;
		planeOrigin[0] = -Double.MAX_VALUE;
		planeOrigin[1] = -Double.MAX_VALUE;
		planeOrigin[2] = -Double.MAX_VALUE;
		activeRange = null;
	}

	@Override
	public void mousePressed(ImagePanel panel, int x, int y, int modifiers) {
		activeRange = null;

		// A press on a new panel only switches to that panel; the next press does the work.
		if (retarget(panel))
			return;

		this.cursor = Annotation2.CROSSHAIR_CURSOR;

		if (display != null)
			display.resetOverlay();

		Study selectedStudy = getModel();
		DicomImage image = display.getImage();

		if (image == null)
			return;

		float zoom = display.getZoom();
		// Screen to view pixels: subtract the panel offset and divide by zoom, so x 250 with
		// offset 50 and zoom 2 gives 100. mapToDisplay then gives the image pixel.
		int vX = (int) ((x - display.getOffsetX()) / zoom);
		int vY = (int) ((y - display.getOffsetY()) / zoom);

		Point dLoc = image.mapToDisplay(vX, vY);

		if (dLoc == null)
			return;

		int pixelX = dLoc.x;
		int pixelY = dLoc.y;

		anchorX = pixelX;
		anchorY = pixelY;
		lastX = anchorX;
		lastY = anchorY;

		// Is this annotation already in existence - and if so change the options
		// Iterate over hit areas (only one at a time gets candidate)
		ArrayList<AnnotationGroup> rois = display.getHitAreas();
		// The first lead that hit-tests becomes activeRange. break leaves only the inner loop, so
		// the null check is what stops later groups from replacing it.
		for (int n = 0; rois != null && n < rois.size(); n++) {
			// Iterate over annotations (leads for vertebra ranges)
			ArrayList<Annotation> marks = rois.get(n).getAnnotations();
			for (int i = 0; i < marks.size(); i++) {
				if (activeRange == null && marks.get(i).hitTest(x, y, display.getOffsetX(), display.getOffsetY(),
						display.getZoom())) {
					activeRange = marks.get(i).getLead();
					// The lead's coordinates become the origin that drag offsets are added to.
					double coords[] = activeRange.getCoordinates();
					planeOrigin[0] = coords[0];
					planeOrigin[1] = coords[1];
					planeOrigin[2] = coords[2];
					cursor = Annotation2.MOVE_CURSOR;
					break;
				}
			}
		}

		if (activeRange != null) {
			labelSet = null;

			// Grabbing a lead drops the Combination in progress, so the next new marker starts
			// another one.
			if (selectedStudy != null)
				selectedStudy.selectItem(activeRange.getLayer());
		} else {
			// Start new annotation

			// A marker is projected onto the images of its frame of reference only.
			String frameOfReferenceUid = image.getDataSet().getFrameOfReferenceUid();

			// Normalize the axis vectors
			double spaceX = image.getPixelSpacingX();
			double spaceY = image.getPixelSpacingY();
			double spaceZ = image.getSliceThickness();

			// Both axis vectors are scaled to unit length: the first is built from pixel spacing
			// and slice thickness, the second from the direction values.
			double lX = Math.sqrt(spaceX * spaceX + spaceY * spaceY + spaceZ * spaceZ);

			spaceX /= lX;
			spaceY /= lX;
			spaceZ /= lX;

			double dirX = image.getDirectionX();
			double dirY = image.getDirectionY();
			double dirZ = image.getDirectionZ();

			double lY = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);

			dirX /= lY;
			dirY /= lY;
			dirZ /= lY;

			// No marker is made when the orientation is undefined, when either probe value is
			// zero, or when any origin part holds Double.MAX_VALUE.
			if (image.hasUndefinedOrientation()
					|| image.getProbeX(pixelX, pixelY) == 0.0 || image.getProbeY(pixelX, pixelY) == 0.0
					|| image.getOriginX() == Double.MAX_VALUE || image.getOriginY() == Double.MAX_VALUE
					|| image.getOriginZ() == Double.MAX_VALUE) {
				return;
			}

			double rpX = pixelX * image.getProbeX(pixelX, pixelY);
			double rpY = pixelY * image.getProbeY(pixelX, pixelY);

			// The point is the origin plus rpX along the first unit axis plus rpY along the
			// second, where rpX and rpY are the pixel indices scaled by the probe values.
			double[] coords = new double[] { image.getOriginX() + (rpX * spaceX + rpY * dirX),
					image.getOriginY() + (rpX * spaceY + rpY * dirY),
					image.getOriginZ() + (rpX * spaceZ + rpY * dirZ) };

			if (labelSet == null)
				labelSet = new Combination(selectedStudy);

			VertebraMarker vertSet = new VertebraMarker(selectedStudy, labelSet, coords, frameOfReferenceUid);

			labelSet.addLead(vertSet);

			if (selectedStudy != null) {
				selectedStudy.addSelection(labelSet);
				selectedStudy.selectItem(labelSet);
			}

			// Once the set holds one lead per entry in VertebraMarker.LABELS, the ordering menu
			// opens at the click point.
			if (labelSet.getLeadCount() == VertebraMarker.LABELS.length) {
				showMenu(x, y);
			}

		}
	}

	@Override
	public void mouseMoved(ImagePanel panel, int x, int y, int modifiers) {
		retarget(panel);
		showMenu(x, y);
	}

	@Override
	public void mouseDragged(ImagePanel panel, int x, int y, int modifiers) {
		retarget(panel);
		DicomImage image = display.getImage();

		if (image == null)
			return;

		float zoom = display.getZoom();
		int vX = (int) ((x - display.getOffsetX()) / zoom);
		int vY = (int) ((y - display.getOffsetY()) / zoom);

		Point dLoc = image.mapToDisplay(vX, vY);

		if (dLoc == null)
			return;

		int pixelX = dLoc.x;
		int pixelY = dLoc.y;

		// Only a grabbed lead moves. The offset from the press pixel is scaled by the probe values
		// and laid along the unit axes from planeOrigin, so a 10-pixel drag with probe 0.5 moves
		// the lead 5 along the first axis.
		if (activeRange != null) {
			int deltaX = pixelX - anchorX;
			int deltaY = pixelY - anchorY;

			double dX = deltaX * image.getProbeX(pixelX, pixelY);
			double dY = deltaY * image.getProbeY(pixelX, pixelY);

			double[] rX = new double[] { image.getPixelSpacingX(), image.getPixelSpacingY(),
					image.getSliceThickness() };
			VectorMath.normalize(rX);

			double[] rY = new double[] { image.getDirectionX(), image.getDirectionY(), image.getDirectionZ() };
			VectorMath.normalize(rY);

			double coords[] = new double[] { planeOrigin[0] + rX[0] * dX + rY[0] * dY,
					planeOrigin[1] + rX[1] * dX + rY[1] * dY, planeOrigin[2] + rX[2] * dX + rY[2] * dY };

			activeRange.setCoordinates(coords);

			display.repaint(); // Refresh position
		}

		lastX = pixelX;
		lastY = pixelY;
	}

	@Override
	public void mouseWheelMoved(ImagePanel panel, int x, int y, int modifiers) {
		this.cursor = Annotation2.CROSSHAIR_CURSOR;
		retarget(panel);

		Study selectedStudy = getModel();

		if (display.getImage() == null || selectedStudy == null)
			return;

		boolean bLeadSelected = false;

		// Iterate over hit areas (only one at a time gets candidate)
		ArrayList<AnnotationGroup> rois = display.getHitAreas();
		// The first lead under the cursor is selected and every other lead is deselected, so at
		// most one stays selected.
		for (int n = 0; rois != null && n < rois.size(); n++) {
			// Iterate over annotations (leads for vertebra ranges)
			ArrayList<Annotation> marks = rois.get(n).getAnnotations();
			for (int i = 0; i < marks.size(); i++) {
				if (!bLeadSelected && marks.get(i).hitTest(x, y, display.getOffsetX(), display.getOffsetY(),
						display.getZoom())) {
					bLeadSelected = true;
					marks.get(i).setSelected(true);
					this.cursor = Annotation2.MOVE_CURSOR;
				} else
					marks.get(i).setSelected(false);
			}
		}

	}

	@Override
	public void mouseReleased(ImagePanel panel, int x, int y, int modifiers) {
		retarget(panel);
		// Release ends the grab and clears the drag state; labelSet is left as it is.
		anchorX = -1;
		anchorY = -1;
		lastX = -1;
		lastY = -1;
		planeOrigin[0] = -Double.MAX_VALUE;
		planeOrigin[1] = -Double.MAX_VALUE;
		planeOrigin[2] = -Double.MAX_VALUE;
		activeRange = null;
	}

	/**
	 * Returns true when the panel changed, after clearing all per-panel state, labelSet included.
	 */
	private boolean retarget(ImagePanel panel) {
		if (!StringUtil.areEqual(panel, display)) {
			labelSet = null;
			anchorX = -1;
			anchorY = -1;
			lastX = -1;
			lastY = -1;
			planeOrigin[0] = -Double.MAX_VALUE;
			planeOrigin[1] = -Double.MAX_VALUE;
			planeOrigin[2] = -Double.MAX_VALUE;
			activeRange = null;
			display = panel;
			return true;
		}

		return false;
	}

	protected void showMenu(int x, int y) {
		Study selectedStudy = getModel();

		if (selectedStudy != null) {
			Combination range = selectedStudy.getFocusedItem();

			if (range != null) {
				// A focused Combination with fewer than two leads is removed from the study
				// instead of getting a menu.
				if (range.getLeadCount() < 2)
					selectedStudy.removeSelection(range);
				else {
					// Display ascending order menu as JMenuItems
					ArrayList<String> labels = range.getLabels(false);
					JMenu ascendMenu = new JMenu(
							ServiceLocator.getResources().getString("tool.SpineLabel.rangeAscendingOrder"));
					for (int i = 0; i < labels.size(); i++) {
						// Each item carries the range, and its listener reads the starting id from
						// the item's text.
						JMenuItem thunk = new JMenuItem(labels.get(i));
						ascendMenu.add(thunk);
						thunk.addActionListener(new AscendingOrderListener(this, thunk, range));
					}

					// Display descending order menu as JMenuItems
					labels = range.getLabels(true);
					JMenu descendMenu = new JMenu(
							ServiceLocator.getResources().getString("tool.SpineLabel.rangeDescendingOrder"));
					for (int i = 0; i < labels.size(); i++) {
						JMenuItem thunk = new JMenuItem(labels.get(i));
						descendMenu.add(thunk);
						thunk.addActionListener(new DescendingOrderListener(this, thunk, range));
					}

					// Popup with both orderings for the marked vertebra range
					JPopupMenu getRangeMenu = new JPopupMenu(
							ServiceLocator.getResources().getString("tool.SpineLabel.vertRange"));
					getRangeMenu.add(ascendMenu);
					getRangeMenu.add(descendMenu);

					getRangeMenu.show(display, x, y);
				}
			}
		}

		// This runs on every call, even when there is no study or no focused item.
		labelSet = null;
	}
}
