package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.MPR3DViewerCanvas;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;

import java.awt.Point;
import java.util.ArrayList;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.cadmarker.Annotation2;

import vtk.vtkNeoImagePlaneWidget;

/**
 * Maps a point on one image to patient coordinates. In standard panels it shows that point as a
 * crosshair in other viewers of the same study. In MPR 2D panels it moves the other planes through
 * it.
 */
public class Cursor3DTool extends Tool
{
    // fallback threshold when an image has no slice location
    private final double defaultTolerance = 5.0;

    // constructor
    public Cursor3DTool(ImageViewer viewer)
    {
        super(viewer, "Cursor3D");
    }

	/**
	 * Clears the previous overlay of the bound canvas, then reuses the drag logic, so a single
	 * click also places the cursor.
	 */
	@Override
	public void mousePressed(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
	{
		// reset cursor
		this.cursor = Annotation2.CROSSHAIR_CURSOR;

		if (display != null)
		{
			display.resetOverlay();
		}

		// call refactored part of this method
		mouseDragged(canvas, leftOffset, topOffset, modifiers);
	}

    @Override
    public void mouseDragged(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
		// bind canvas to model
		bindCanvas(canvas);

        // Only standard and MPR 2D panels are handled. Other canvases are bound but otherwise left
        // alone.
        if (display instanceof ImageDisplayPanelStd)
        {
    		// get series panel
    		SeriesDisplayPanel seriesPanel = ((ImageDisplayPanelStd) display).getDisplayModel();
    		StudyDisplayPanel studyPanel = seriesPanel.getStudyPanel();

			// get image
			DicomImage image1 = display.getImage();
			if (image1 == null)
			{
				return;
			}

    		// get study
    		Study study1 = image1.getImageStack().getStudy();

			// get the zoom factor
			float displayZoom = display.getZoom();

			// calculate intersection point
			Point intersection = image1.mapToDisplay(
				(int) (((double) leftOffset - display.getOffsetX()) / displayZoom),
				(int) (((double) topOffset - display.getOffsetY()) / displayZoom));
			// When mapToDisplay yields null, nothing is changed.
			if (intersection == null)
			{
				return;
			}
			int x1 = (int) intersection.x;
			int y1 = (int) intersection.y;

			// determine frame-of-reference
			String frameOfReference1 = image1.getDataSet().getFrameOfReferenceUid();

			// determine normalized slice direction for reference series
			double sliceDirX1 = image1.getPixelSpacingX();
			double sliceDirY1 = image1.getPixelSpacingY();
			double sliceDirZ1 = image1.getSliceThickness();
			// Unit-length axis. Example: spacing 0.5, 0.5 and thickness 1.0 give length about
			// 1.2247 and an axis of about (0.408, 0.408, 0.816).
			double length = Math.sqrt(sliceDirX1 * sliceDirX1 + sliceDirY1 * sliceDirY1 + sliceDirZ1 * sliceDirZ1);
			sliceDirX1 = sliceDirX1 / length;
			sliceDirY1 = sliceDirY1 / length;
			sliceDirZ1 = sliceDirZ1 / length;

			// determine normalized slice location direction for reference series
			double slDirX1 = image1.getDirectionX();
			double slDirY1 = image1.getDirectionY();
			double slDirZ1 = image1.getDirectionZ();
			length = Math.sqrt(slDirX1 * slDirX1 + slDirY1 * slDirY1 + slDirZ1 * slDirZ1);
			slDirX1 = slDirX1 / length;
			slDirY1 = slDirY1 / length;
			slDirZ1 = slDirZ1 / length;

			// ignore invalid values
			if (image1.hasUndefinedOrientation() ||
				image1.getProbeX(x1, y1) == 0 ||
				image1.getProbeY(x1, y1) == 0 ||
				image1.getOriginX() == Double.MAX_VALUE ||
                image1.getOriginY() == Double.MAX_VALUE ||
                image1.getOriginZ() == Double.MAX_VALUE) {
				return;
			}

			// Pixel indices times the probe scale at that pixel give distances along the two image
			// axes.
			double scaledX = (double) x1 * image1.getProbeX(x1, y1);
			double scaledY = (double) y1 * image1.getProbeY(x1, y1);

			// convert all display panels to non-tiled views
			for (int index = 0; index < studyPanel.getColumns() * studyPanel.getRows(); index++)
			{
				// get display panel
				SeriesDisplayPanel seriesPanel2 = studyPanel.getPanel(index);
				// Every other series panel in the study grid is forced to 1 x 1 tiling, so each
				// shows one image the crosshair can land on. The clicked series keeps its tiling.
				if (!seriesPanel2.equals(seriesPanel))
				{
					// set 1 x 1 tiling
					seriesPanel2.setTiling(1, 1);
					seriesPanel2.getPanel(0).updateOffsets();
				}
			}

			// determine cursor origin
			double x = scaledX * sliceDirX1;
			double y = scaledX * sliceDirY1;
			double z = scaledX * sliceDirZ1;

			// determine cursor direction
			double xDir = scaledY * slDirX1;
			double yDir = scaledY * slDirY1;
			double zDir = scaledY * slDirZ1;

			// determine cursor position
			double px = x + xDir;
			double py = y + yDir;
			double pz = z + zDir;

			// Adding the image origin gives patient coordinates. For example, origin (10, 20, 30)
			// plus offset (1, 2, 3) is (11, 22, 33).
			x = image1.getOriginX() + px;
			y = image1.getOriginY() + py;
			z = image1.getOriginZ() + pz;

			ArrayList viewers = new ArrayList();

			// get the viewers in the screens
            ArrayList screenPanels = viewer.getViewers();
            // Only dockable screens that hold a display panel contribute viewers. The collected
            // viewers are then cast to ImageDisplayPanelStd.
            for (int index = 0; index < screenPanels.size(); index++)
            {
                // is the image screen dockable?
                if (((ScreenPanel) screenPanels.get(index)).isDockable())
                {
            		// does the image screen contain a viewer?
            		if (((ScreenPanel) screenPanels.get(index)).getDisplayPanel() != null)
            		{
                        // collect the viewers showing this study
                        ((ScreenPanel) screenPanels.get(index)).getDisplayPanel().collectSeries(study1, viewers);
					}
				}
			}

			// position cursor
			for (int index = 0; index < viewers.size(); index++)
			{
				// get image panel
				ImageDisplayPanelStd imagePanel = (ImageDisplayPanelStd) viewers.get(index);
				// get series panel
				SeriesDisplayPanel seriesPanel2 = imagePanel.getDisplayModel();

				// Skips the clicked panel and panels with no image.
				if (!imagePanel.equals(display) && imagePanel.getImage() != null)
				{
					// store shortest distance
					double minDistance = (double) Double.MAX_VALUE;

					// distance threshold of the selected image
					double threshold = (double) Double.MAX_VALUE;

					// initialize
					int x2 = -1, y2 = -1;
					DicomImage image2 = null;

					DicomImage imageCandidate;
					Series series = imagePanel.getImage().getImageStack();
					// Searches every image of the panel's series for the nearest plane that
					// contains the point.
					for (int i = 0; i < series.getImageCount(); i++)
				    {
				        // get image
		                imageCandidate = series.getImage(i);
						// get DICOM data set
						DataSet dataset = imageCandidate.getDataSet();

						// only images in the same frame-of-reference
						String frameOfReference2 = dataset.getFrameOfReferenceUid();

						// Images from another frame of reference share no coordinate system with
						// the click, so they never qualify.
						if (frameOfReference2.equals(frameOfReference1))
						{
							// determine normalized slice direction for secondary series
							double sliceDirX2 = imageCandidate.getPixelSpacingX();
							double sliceDirY2 = imageCandidate.getPixelSpacingY();
							double sliceDirZ2 = imageCandidate.getSliceThickness();
							length = Math.sqrt(sliceDirX2 * sliceDirX2 + sliceDirY2 * sliceDirY2 + sliceDirZ2 * sliceDirZ2);
							sliceDirX2 = sliceDirX2 / length;
							sliceDirY2 = sliceDirY2 / length;
							sliceDirZ2 = sliceDirZ2 / length;

							// determine normalized slice location direction for secondary series
							double slDirX2 = imageCandidate.getDirectionX();
							double slDirY2 = imageCandidate.getDirectionY();
							double slDirZ2 = imageCandidate.getDirectionZ();
							length = Math.sqrt(slDirX2 * slDirX2 + slDirY2 * slDirY2 + slDirZ2 * slDirZ2);
							slDirX2 = slDirX2 / length;
							slDirY2 = slDirY2 / length;
							slDirZ2 = slDirZ2 / length;

							// ignore invalid values
							if (imageCandidate.hasUndefinedOrientation() ||
								imageCandidate.getProbeX(0, 0) == 0 ||
								imageCandidate.getProbeY(0, 0) == 0 ||
								imageCandidate.getOriginX() == Double.MAX_VALUE ||
			                    imageCandidate.getOriginY() == Double.MAX_VALUE ||
			                    imageCandidate.getOriginZ() == Double.MAX_VALUE) {
								// A candidate with missing geometry or a zero probe scale is
								// skipped, and the search goes on with the rest.
								continue;
							}

							// create a vector from the candidate image's origin to the cursor position
							xDir = x - imageCandidate.getOriginX();
							yDir = y - imageCandidate.getOriginY();
							zDir = z - imageCandidate.getOriginZ();

							// calculate the normal vector Ns as the cross
							// product of the candidate image's two direction vectors
							double Ns2x = sliceDirY2 * slDirZ2 - sliceDirZ2 * slDirY2;
							// Cross product of the two candidate axes. For axes (1, 0, 0) and (0,
							// 1, 0) the normal is (0, 0, 1), so the distance below is the absolute
							// z offset.
							double Ns2y = -(sliceDirX2 * slDirZ2 - sliceDirZ2 * slDirX2);
							double Ns2z = sliceDirX2 * slDirY2 - sliceDirY2 * slDirX2;

							// calculate distances along both directions of the candidate image
							double distance1 = (double) xDir * sliceDirX2 + (double) yDir * sliceDirY2 +
								(double) zDir * sliceDirZ2;
							double distance2 = (double) xDir * slDirX2 + (double) yDir * slDirY2 +
								(double) zDir * slDirZ2;

							// calculate pixel value coordinates
							double x2Double = distance1 / imageCandidate.getProbeX(0, 0);
							double y2Double = distance2 / imageCandidate.getProbeY(0, 0);

							// calculate the (shortest) distance from the cursor position to the image plane
							double distance = Math.abs(Ns2x * xDir + Ns2y * yDir + Ns2z * zDir);

							// keep the closest image that contains the point
							if (distance < (double) minDistance &&
								x2Double >= (double) 0 &&
								x2Double < (double) dataset.getColumns() &&
								y2Double >= (double) 0 &&
								y2Double < (double) dataset.getRows())
							{
								// set minimal value
								minDistance = distance;
    							// Only in-bounds candidates closer than the best so far are taken.
    							// The taken image's slice location becomes the acceptance
    							// threshold, or defaultTolerance 5.0 when it is Double.MAX_VALUE.
    							// Positions are rounded half up, so 23.5 becomes 24.
    							threshold = (double) imageCandidate.getSliceLocation();
    							if (threshold == Double.MAX_VALUE)
    							{
                                    // slice location missing, use the default tolerance
                                    threshold = defaultTolerance;
    							}

	                            // convert X based on pixel spacing and voxel size
								x2 = (int) (x2Double + 0.5);
								// convert Y based on pixel spacing and voxel size
								y2 = (int) (y2Double + 0.5);

								// image found
								image2 = imageCandidate;
							}
						}
					}

					// update probe in secondary image
					if (image2 != null &&
						minDistance < threshold)
					{
						// Maps the rounded pixel position to panel image coordinates. A null
						// result leaves this panel unchanged.
						Point imageLocation = image2.mapToImage(x2, y2);
						if (imageLocation == null)
						{
							continue;
						}
						int x3 = (int) imageLocation.x;
						int y3 = (int) imageLocation.y;

						// change the image in the image panel
						if (imagePanel.getImage() != null)
						{
							// Shows the found image at the panel's current zoom.
							seriesPanel2.showImage(image2, 0, imagePanel.getZoom(), false, false, false);
						}
						else
						{
							seriesPanel2.showImage(image2, 0, 1.0f, true, false, false);
						}

						// update mouse coordinate
						imagePanel.setCursorPosition(
								(int) (x3 * imagePanel.getZoom() + imagePanel.getOffsetX()),
								(int) (y3 * imagePanel.getZoom() + imagePanel.getOffsetY()));
					}
					else
					{
						// Position (-1, -1) hides the crosshair when no image is close enough.
						imagePanel.setCursorPosition(-1, -1);
					}
				}
			}
        }
        else
        if (display instanceof ImageDisplayPanelMPR2D)
        {
            // MPR branch: every plane except the active one is moved through the clicked point.
            MPR3DViewerCanvas canvas2 = ((ImageDisplayPanelMPR2D) display).getViewerContainer().getOverview().getCanvas();

            // get image
            DicomImage image = display.getImage();
            if (image == null) {
                return;
            }

            // get the zoom factor
            float displayZoom = display.getZoom();

            // calculate intersection point
            int offsetX = display.getOffsetX();
            int offsetY = display.getOffsetY();
            // Screen to pixel, e.g. (300 - 100) / 2.0 = 100. The cast truncates toward zero.
            int x = (int)(((double)leftOffset - (double)offsetX) / (double)displayZoom);
            int y = (int)(((double)topOffset - (double)offsetY) / (double)displayZoom);

            // determine normalized slice direction for reference series
            double sliceDirX = image.getPixelSpacingX();
            double sliceDirY = image.getPixelSpacingY();
            double sliceDirZ = image.getSliceThickness();
            double length = Math.sqrt(sliceDirX * sliceDirX + sliceDirY * sliceDirY + sliceDirZ * sliceDirZ);
            sliceDirX = sliceDirX / length;
            sliceDirY = sliceDirY / length;
            sliceDirZ = sliceDirZ / length;

            // determine normalized slice location direction for reference series
            double slDirX = image.getDirectionX();
            double slDirY = image.getDirectionY();
            double slDirZ = image.getDirectionZ();
            length = Math.sqrt(slDirX * slDirX + slDirY * slDirY + slDirZ * slDirZ);
            slDirX = slDirX / length;
            slDirY = slDirY / length;
            slDirZ = slDirZ / length;

            // ignore invalid values
            if (image.hasUndefinedOrientation() ||
                image.getProbeX(x, y) == 0 ||
                image.getProbeY(x, y) == 0 ||
                image.getOriginX() == Double.MAX_VALUE ||
                image.getOriginY() == Double.MAX_VALUE ||
                image.getOriginZ() == Double.MAX_VALUE) {
                return;
            }

            // determine cursor origin
            double x2 = (double)x * image.getProbeX(x, y);
            double y2 = (double)y * image.getProbeY(x, y);
            double x3 = x2 * sliceDirX;
            double y3 = x2 * sliceDirY;
            double z3 = x2 * sliceDirZ;

            // determine cursor direction
            double xDir = y2 * slDirX;
            double yDir = y2 * slDirY;
            double zDir = y2 * slDirZ;

            // determine cursor position
            double x4 = x3 + xDir;
            double y4 = y3 + yDir;
            double z4 = z3 + zDir;
            double px = image.getOriginX() + x4;
            double py = image.getOriginY() + y4;
            double pz = image.getOriginZ() + z4;

            // position cursor
            double[] p = new double[] {px, py, pz};

            // move intersection point for each plane
            for (int i = 0; i < p.length; i++)
            {
                // check if plane is not the active one
                if (i != ((ImageDisplayPanelMPR2D) display).getPanelIndex())
                {
                    // get plane widget
                    vtkNeoImagePlaneWidget planeWidget = canvas2.getPlaneWidget(i);
                    double[] planeOrigin = planeWidget.GetOrigin();
                    double[] planeNormal = planeWidget.GetNormal();

                    // move the plane through the cursor position
                    double[] planeLoc = new double[3];
                    planeLoc[0] = p[0] - planeOrigin[0];
                    planeLoc[1] = p[1] - planeOrigin[1];
                    planeLoc[2] = p[2] - planeOrigin[2];

                    // Dot product of the origin-to-point vector with the plane normal, passed to
                    // movePlane for plane i. A point already on the plane gives 0.
                    double dist = planeLoc[0]*planeNormal[0] + planeLoc[1]*planeNormal[1] +
                            planeLoc[2]*planeNormal[2];

                    canvas2.movePlane(i, dist);
                }
            }
        }
    }

	/**
	 * Release hides the crosshair in every viewer of the clicked study, leaving their images in
	 * place.
	 */
	@Override
	public void mouseReleased(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
	{
		// reset cursor
		this.cursor = Annotation2.SELECT_CURSOR;

		// bind canvas to model
		bindCanvas(canvas);

        if (display instanceof ImageDisplayPanelStd)
        {
    		// get series panel
    		((ImageDisplayPanelStd) display).getDisplayModel().getStudyPanel();

			// get image
			DicomImage image = display.getImage();
			if (image == null)
			{
				return;
			}

    		// get study
    		Study study = image.getImageStack().getStudy();

            ArrayList viewers = new ArrayList();

            // get the viewers in the screens
            ArrayList screenPanels = viewer.getViewers();
            for (int index = 0; index < screenPanels.size(); index++)
            {
                // is the image screen dockable?
                if (((ScreenPanel) screenPanels.get(index)).isDockable())
                {
                    // does the image screen contain a viewer?
                    if (((ScreenPanel) screenPanels.get(index)).getDisplayPanel() != null)
                    {
                        ((ScreenPanel) screenPanels.get(index)).getDisplayPanel().collectSeries(study, viewers);
                    }
                }
            }

	        // hide crosshair
	        for (int index = 0; index < viewers.size(); index++)
	        {
	            // get image panel
	            ImageDisplayPanelStd imagePanel = (ImageDisplayPanelStd) viewers.get(index);

	            // update mouse to disable crosshair
	            imagePanel.setCursorPosition(-1, -1);
	        }
        }
	}

    /**
     * Binds the tool to a canvas.
     */
    private void bindCanvas(ImagePanel canvas)
    {
    	// Rebinding here never clears overlays.
    	this.display = canvas;
    }
}
