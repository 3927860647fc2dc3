/*
 * Shows one plane of a multi-planar reconstruction as a 2D image. The panel index (0, 1 or 2)
 * picks the matching plane widget on the frame's 3D canvas. The panel subscribes to that canvas's
 * plane events. When its own plane changes, it rebuilds its image from the plane's reslice output,
 * with a new DICOM data set whose patient and study fields come from a reference slice of the
 * source series. Two LineTool overlays draw where the other two planes cross this one. Zoom steps,
 * view-state changes and fitPlaneToVolume work the other way: they compute new plane corner points
 * and pass them to the canvas instead of changing the displayed image directly.
 */
package imageviewer.display;

import imageviewer.ImageViewer;

import imageviewer.graphics.LineTool;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.TextLine;
import elrono.cadmarker.ViewState;
import elrono.util.NumberFormatter;

import vtk.vtkImageData;
import vtk.vtkImageReslice;
import vtk.vtkNeoImagePlaneWidget;

public class ImageDisplayPanelMPR2D extends ImagePanel implements MPR3DViewerCanvasListener {
    /**
     * Owning frame, set once in the constructor; it supplies the 3D canvas, the sibling panels and
     * the controller. Only getStudyPanel checks it for null.
     */
    private MprFrame mprFrame = null;

    /**
     * Line overlay for the first of the other two planes; null until initialize runs, which is why
     * paintOverlays checks it.
     */
    protected LineTool firstOverlay;
    protected LineTool secondOverlay;

    /**
     * One handler serves as mouse, motion, wheel and drop listener. It stays null until
     * initialize, so release only unregisters it when it was created.
     */
    protected ImageInteractionListener mouseHandler = null;

    public ImageDisplayPanelMPR2D(ImageViewer viewer, MprFrame mprFrame, int panelIndex) {
        super(viewer, panelIndex);
        this.mprFrame = mprFrame;
    }

    public MprFrame getViewerContainer() {
        return mprFrame;
    }

    @Override
    public void initialize() {
        super.initialize();

        mouseHandler = new ImageInteractionListener(viewer, this);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);

        // The wheel listener goes on the scroll pane rather than on the panel itself.
        scrollPane.addMouseWheelListener(mouseHandler);

        // The DropTarget constructor attaches itself to this component, so the returned object
        // does not need to be kept.
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, mouseHandler);

        // Each panel overlays the two planes it is not showing: panel 0 gets 1 and 2, panel 1 gets
        // 0 and 2, panel 2 gets 0 and 1. Any other index leaves both at -1.
        int firstOverlayIndex = -1;
        int secondOverlayIndex = -1;
        if (panelIndex == 0) {
            firstOverlayIndex = 1;
            secondOverlayIndex = 2;
        } else if (panelIndex == 1) {
            firstOverlayIndex = 0;
            secondOverlayIndex = 2;
        } else if (panelIndex == 2) {
            firstOverlayIndex = 0;
            secondOverlayIndex = 1;
        }
        // The 0 and 1 passed here match the indices that getOverlay accepts.
        this.firstOverlay = new LineTool(viewer, 0, this, mprFrame.getImagePanel(firstOverlayIndex));
        this.secondOverlay = new LineTool(viewer, 1, this, mprFrame.getImagePanel(secondOverlayIndex));

        // From here on the canvas calls the imagePlane* methods below. release removes the
        // subscription.
        mprFrame.getOverview().getCanvas().addListener(this);
    }

    @Override
    public void release() {
        super.release();
        
        if (mouseHandler != null) {
            this.removeMouseListener(mouseHandler);
            this.removeMouseMotionListener(mouseHandler);

            scrollPane.removeMouseWheelListener(mouseHandler);
        }

        mprFrame.getOverview().getCanvas().removeListener(this);
    }

    @Override
    public ScreenDisplayPanel getStudyPanel() {
        // Returns null when the panel has no owning frame.
        if (mprFrame != null) return mprFrame.getParentPanel();
        return null;
    }

    @Override
    public Study getSeries() {
        // Resolves the study through the frame's controller series; it returns null only when
        // there is no frame.
        Study study = null;
        MprFrame frame = getViewerContainer();
        if (frame != null) {
            study = frame.getController().getSeries().getStudy();
        }
        return study;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        System.out.println("ImageDisplayPanelMPR2D resized. Size: " + getSize() + ", Minimum size: " + getMinimumSize());
        super.componentResized(e);

        // The first resize initializes the canvas view. Later resizes only restart the frame's
        // relayout timer.
        if (!mprFrame.getOverview().getCanvas().isViewInited()) {
            mprFrame.getOverview().getCanvas().initializeView();
        } else {
            mprFrame.restartRelayoutTimer();
        }
    }

    @Override
    public void imagePlaneTranslated(MPR3DViewerCanvas viewer, int planeNumber) {
        // Only the panel whose own plane moved rebuilds its image. Every panel refreshes its
        // overlays, because the moved plane may be one of the lines it draws. paintImmediately
        // paints synchronously so the view keeps up during interaction.
        if (planeNumber == panelIndex) refreshPlaneImage();

        refreshOverlays(true);

        this.resumeRepaint();
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    @Override
    public void imagePlaneExtendedShrinked(MPR3DViewerCanvas viewer, int planeNumber) {
        if (planeNumber == panelIndex) refreshPlaneImage();

        refreshOverlays(true);

        this.resumeRepaint();
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    @Override
    public void imagePlaneSpinned(MPR3DViewerCanvas viewer, int planeNumber) {
        if (planeNumber == panelIndex) refreshPlaneImage();

        refreshOverlays(true);

        this.resumeRepaint();
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    @Override
    public void imagePlaneRotated(MPR3DViewerCanvas viewer, int planeNumber, boolean isDragging) {
        // Unlike the other handlers, a rotation only paints when isDragging is true; otherwise
        // this method requests no repaint.
        if (planeNumber == panelIndex) refreshPlaneImage();

        refreshOverlays(true);

        if (isDragging) {
            this.resumeRepaint();
            paintImmediately(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public void imagePlaneReset(MPR3DViewerCanvas viewer, int planeNumber) {
        if (planeNumber == panelIndex) refreshPlaneImage();

        refreshOverlays(true);

        // A reset schedules an ordinary asynchronous repaint instead of painting at once.
        repaint();
    }

    @Override
    public void selectedImageDisplayPanelChanged(ImagePanel imagePanelPrev, ImagePanel imagePanelNew) {
        super.selectedImageDisplayPanelChanged(imagePanelPrev, imagePanelNew);

        // Only the newly selected panel highlights its plane widget on the canvas and re-renders
        // the 3D view.
        if (imagePanelNew!=null && imagePanelNew.equals(this)) {
            MprFrame frame = this.getViewerContainer();

            frame.getOverview().getCanvas().selectPlaneWidget(panelIndex);
            frame.getOverview().getCanvas().Render();
        }
    }

    @Override
    public void drawBottomLeft(DicomImage currentImage) {
        super.drawBottomLeft(currentImage);

        // Pushes this view's window/level into the canvas, then copies the same width and center
        // to the images of the two other panels. Panels that have no image yet are skipped.
        getViewerContainer().getOverview().getCanvas().loadWinLevelFrom2DView(panelIndex);

        // propagate the window settings to the other two planes
        for (int i = 0; i < 3; i++) {
            if (i == panelIndex) continue;
            ImageDisplayPanelMPR2D ip = getViewerContainer().getImagePanel(i);
            if (ip.getImage()!=null) ip.getImage().setWindow(currentImage.getWindowWidth(), currentImage.getWindowCenter());
        }
    }

    /**
     * Left empty without calling super, so the base panel's series text is not drawn here.
     */
    @Override
    public void drawSeriesInfo(DicomImage currentImage) {
    }

    /**
     * Left empty without calling super, so the base panel's image text is not drawn here.
     */
    @Override
    public void drawImageInfo(DicomImage currentImage) {
    }

    /**
     * Accepts only 0 and 1; any other index gives null.
     */
    public LineTool getOverlay(int index) {
        if (index==0) {
            return firstOverlay;
        } else
        if (index==1) {
            return secondOverlay;
        }
        return null;
    }

    /**
     * Both lines are always refreshed. Intersection state is only recomputed when isChanged is
     * true. When both overlays are active and cross, only the second one receives the point (taken
     * from the first) and shows it. In every other case the active overlays have their
     * intersection cleared.
     */
    public void refreshOverlays(boolean isChanged) {
        this.firstOverlay.refresh();
        this.secondOverlay.refresh();

        if (isChanged) {
            if (this.firstOverlay.isActive() && this.secondOverlay.isActive()) {
                if (this.firstOverlay.intersects(this.secondOverlay)) {
                    this.secondOverlay.setIntersection(this.firstOverlay.getIntersection());
                    this.secondOverlay.setIntersectionVisible(true);
                } else {
                    this.secondOverlay.clearIntersection();
                }
            } else {
                if (this.firstOverlay.isActive()) this.firstOverlay.clearIntersection();
                if (this.secondOverlay.isActive()) this.secondOverlay.clearIntersection();
            }
        }
    }

    private void paintOverlays(Graphics2D graphics) {
        // Passing the panel's offset and zoom keeps the lines aligned with the panned and zoomed
        // image.
        if (firstOverlay!=null) firstOverlay.draw(graphics, offsetX, offsetY, zoomFactor);
        if (secondOverlay!=null) secondOverlay.draw(graphics, offsetX, offsetY, zoomFactor);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Without an image lock there is nothing to draw overlays over, so only the base painting
        // happens.
        if (imageLock==null) return;

        synchronized(imageLock) {
            Graphics2D gg2 = (Graphics2D)g;

            // Overlay failures are swallowed so they cannot stop the rest of the panel from
            // painting.
            try {
                paintOverlays(gg2);
            } catch (Exception e) {
                // overlay painting errors are ignored
            }
        }
    }

    /**
     * Does nothing when the canvas has no widget for this index. Otherwise it replaces the panel
     * image with a freshly resliced one at zoom 1.0.
     */
    public void refreshPlaneImage() {
        vtkNeoImagePlaneWidget pw = mprFrame.getOverview().getCanvas().getPlaneWidget(panelIndex);
        if (pw != null) {
            this.getImage();

            this.setImageWithZoom(createSeriesFromPlane(pw), 1.0F, true, false);
        }
    }

    /**
     * Builds a standalone DicomImage from the plane widget's current reslice.
     */
    private DicomImage createSeriesFromPlane(vtkNeoImagePlaneWidget pw) {
        MPR3DViewerCanvas vc = mprFrame.getOverview().getCanvas();

        vtkImageReslice ir = pw.GetReslice();

        // The reslice is updated before its output is read, so the extent and pixels match the
        // plane's present position.
        ir.Update();
        vtkImageData id = pw.GetResliceOutput();
        int[] ext = id.GetExtent();

        // The extent holds inclusive min/max pairs. For example, [0,255,0,511,...] gives nx = 256
        // columns and ny = 512 rows.
        int nx = ext[1]-ext[0]+1;
        int ny = ext[3]-ext[2]+1;

        double[] spacing = ir.GetOutputSpacing();

        double[] xEdge = new double[3];
        double[] yEdge = new double[3];
        double[] center = new double[3];
        // The first two vectors give the in-plane row and column directions. The third output is
        // not used below.
        ir.GetResliceAxesDirectionCosines(xEdge, yEdge, center);

        double[] resliceAxesOrigin = ir.GetResliceAxesOrigin();

        // Picks a reference slice just below the middle of the series: 10 images give index 4. A
        // single image gives -1, which is clamped to 0.
        int nzz = vc.getSrcNeoVTKImgData().getSeries().getImageCount() / 2 - 1;
        nzz = Math.max(0, nzz);

        DicomImage image = vc.getSrcNeoVTKImgData().getSeries().getImage(nzz);
        image.getRenderedImage(true);
        DataSet ids = image.getDataSet();

        // The new data set copies patient and study identity from the reference slice. It gets
        // freshly generated series and instance UIDs, and its size, position, orientation and
        // spacing come from the reslice.
        DataSet ods = new DataSet();
        ods.setTransferSyntaxMode(1);
        PersonNameElement patientName = new PersonNameElement();
        patientName.setTag("0010,0010");
        patientName.parseName(ids.getPatientName());
        ods.insertElement(patientName);

        LongStringElement patientId = new LongStringElement();
        patientId.setTag("0010,0020");
        patientId.setValue(ids.getPatientId());
        ods.insertElement(patientId);

        DateFormatter patientBirthDate = new DateFormatter();
        patientBirthDate.setTag("0010,0030");
        patientBirthDate.setValue(ids.getPatientBirthDate());
        ods.insertElement(patientBirthDate);

        CodeStringElement patientSex = new CodeStringElement();
        patientSex.setTag("0010,0040");
        patientSex.setValue(ids.getPatientSex());
        ods.insertElement(patientSex);

        LongStringElement studyDescription = new LongStringElement();
        studyDescription.setTag("0008,1030");
        studyDescription.setValue(ids.getStudyDescription());
        ods.insertElement(studyDescription);

        DateFormatter studyDate = new DateFormatter();
        studyDate.setTag("0008,0020");
        studyDate.setValue(ids.getStudyDate());
        ods.insertElement(studyDate);

        TimeFormatter studyTime = new TimeFormatter();
        studyTime.setTag("0008,0030");
        studyTime.setValue(ids.getStudyTime());
        ods.insertElement(studyTime);

        UidValue studyUid = new UidValue();
        studyUid.setTag("0020,000D");
        studyUid.isValid(ids.getStudyInstanceUid());
        ods.insertElement(studyUid);

        CodeStringElement modality = new CodeStringElement();
        modality.setTag("0008,0060");
        modality.setValue(ids.getModality());
        ods.insertElement(modality);

        LongStringElement seriesDescription = new LongStringElement();
        seriesDescription.setTag("0008,103E");
        seriesDescription.setValue("Multi-Planar Reconstruction");
        ods.insertElement(seriesDescription);

        UidValue seriesUid = new UidValue();
        seriesUid.setTag("0020,000E");
        seriesUid.isValid(UidValue.generateUid());
        ods.insertElement(seriesUid);

        UidValue instanceUid = new UidValue();
        instanceUid.setTag("0008,0018");
        instanceUid.isValid(UidValue.generateUid());
        ods.insertElement(instanceUid);

        UidValue sopClassUid = new UidValue();
        sopClassUid.setTag("0008,0016");
        sopClassUid.isValid(ids.getMediaStorageSopClassUid());
        ods.insertElement(sopClassUid);

        CodeStringElement photometricInterpretation = new CodeStringElement();
        photometricInterpretation.setTag("0028,0004");
        photometricInterpretation.setValue("MONOCHROME2");
        ods.insertElement(photometricInterpretation);

        // Rows hold the height (ny) and columns the width (nx), as taken from the reslice extent.
        UnsignedShortElement rows = new UnsignedShortElement();
        rows.setTag("0028,0010");
        rows.setValues(new int[]{ny});
        ods.insertElement(rows);

        UnsignedShortElement columns = new UnsignedShortElement();
        columns.setTag("0028,0011");
        columns.setValues(new int[]{nx});
        ods.insertElement(columns);

        // Bit depth values are copied unchanged from the reference slice.
        UnsignedShortElement bitsAllocated = new UnsignedShortElement();
        bitsAllocated.setTag("0028,0100");
        bitsAllocated.setValues(new int[]{ids.getBitsAllocated()});
        ods.insertElement(bitsAllocated);

        UnsignedShortElement bitsStored = new UnsignedShortElement();
        bitsStored.setTag("0028,0101");
        bitsStored.setValues(new int[]{ids.getBitsStored()});
        ods.insertElement(bitsStored);

        UnsignedShortElement highBit = new UnsignedShortElement();
        highBit.setTag("0028,0102");
        highBit.setValues(new int[]{ids.getHighBit()});
        ods.insertElement(highBit);

        DecimalStringElement origin = new DecimalStringElement();
        origin.setTag("0020,0032");
        // Multi-valued DICOM decimal strings are joined with a backslash: x\y\z of the reslice
        // axes origin.
        origin.setValue(resliceAxesOrigin[0]+"\\"+resliceAxesOrigin[1]+"\\"+resliceAxesOrigin[2]);
        ods.insertElement(origin);

        DecimalStringElement chxy = new DecimalStringElement();
        chxy.setTag("0020,0037"); //Image Orientation
        // Six values: the three components of the x edge followed by the three of the y edge.
        chxy.setValue(xEdge[0]+"\\"+xEdge[1]+"\\"+xEdge[2]+"\\"+yEdge[0]+"\\"+yEdge[1]+"\\"+yEdge[2]);
        ods.insertElement(chxy);

        UidValue frameOfRefernce = new UidValue();
        frameOfRefernce.setTag("0020,0052");
        frameOfRefernce.isValid(ids.getFrameOfReferenceUid());
        ods.insertElement(frameOfRefernce);

        DecimalStringElement pixelSpacing = new DecimalStringElement();
        pixelSpacing.setTag("0028,0030");
        // Only the x and y output spacing are stored; the reslice's z spacing is not used for the
        // 2D image.
        pixelSpacing.setValue(spacing[0]+"\\"+spacing[1]);
        ods.insertElement(pixelSpacing);

        DecimalStringElement wc = new DecimalStringElement();
        wc.setTag("0028,1050");
        // These stored window values come from the reference slice. On the image object they are
        // replaced further down by the plane widget's window and level.
        wc.setValue(""+ids.getWindowCenter(image.getStackIndex()));
        ods.insertElement(wc);

        DecimalStringElement ww = new DecimalStringElement();
        ww.setTag("0028,1051");
        ww.setValue(""+ids.getWindowWidth(image.getStackIndex()));
        ods.insertElement(ww);

        DicomImage obj = new DicomImage(ods);
        obj.setInterpolation(image.getInterpolation());
        obj.setPositionInSeries(image.getDisplayBits());
        obj.setImageType(image.getImageType());
        obj.setLutCount(image.getLutCount());

        // The pixels are the reslice output converted to a buffered image, not data decoded from
        // the new data set.
        obj.setRenderedImage(vc.getSrcNeoVTKImgData().toBufferedImage(id));
        obj.setDataSet(ods);
        ods.addSequenceItem(obj);

        //Updates from the view
        obj.setImageType(1);
        obj.setViewOffset(image.getHuSlope(), image.getHuIntercept());
        // The widget's window and level are truncated to int, so 399.7 becomes 399.
        obj.setWindow((int)pw.GetWindow(), (int)pw.GetLevel());

        // Puts the image in a new one-image series under this panel's study, named "MPR Series".
        Series s = new Series(getSeries(), "MPR Series");
        s.addImage(obj, false);

        return obj;
    }

    @Override
    public void zoomStep(boolean zoomIn) {
        // Zooming in shrinks the plane to 10/11 (about 0.909) of its size, so the same view area
        // shows less anatomy. Zooming out grows it by 11/10. One step in followed by one step out
        // gives 10/11 × 11/10 = 1, the original size.
        if (zoomIn) mprFrame.getOverview().getCanvas().extendShrinkPlane( panelIndex, (10d/11d) );
            else mprFrame.getOverview().getCanvas().extendShrinkPlane( panelIndex, (11d/10d) );
    }

    @Override
    public void onViewStateChanged(ViewState viewState, Rectangle zoomRect) {
        // Any annotation overlay is cleared first, since the plane and the image under it are
        // about to change.
        this.setOverlay((Annotation2)null);

        double dicomImagePositionX = image.getOriginX();
        double dicomImagePositionY = image.getOriginY();
        double dicomImagePositionZ = image.getOriginZ();

        // The vector built from pixel spacing X, Y and slice thickness is scaled to unit length
        // and used as the plane's horizontal axis. The image direction vector, also scaled to unit
        // length, becomes the vertical axis. Unit length means a distance multiplied by either
        // vector moves exactly that far.
        double[] dicomImageSpacing = new double[] { image.getPixelSpacingX(), image.getPixelSpacingY(), image.getSliceThickness() };
        double spacing = Math.sqrt(dicomImageSpacing[0]*dicomImageSpacing[0] + dicomImageSpacing[1]*dicomImageSpacing[1] + dicomImageSpacing[2]*dicomImageSpacing[2]);
        dicomImageSpacing[0] /= spacing;
        dicomImageSpacing[1] /= spacing;
        dicomImageSpacing[2] /= spacing;

        double[] dicomImageOritentation = new double[] { image.getDirectionX(), image.getDirectionY(), image.getDirectionZ() };
        spacing = Math.sqrt(dicomImageOritentation[0]*dicomImageOritentation[0] + dicomImageOritentation[1]*dicomImageOritentation[1] + dicomImageOritentation[2]*dicomImageOritentation[2]);
        dicomImageOritentation[0] /= spacing;
        dicomImageOritentation[1] /= spacing;
        dicomImageOritentation[2] /= spacing;

        //coordinates of zoom rectangle in physical units
        double zoomX = zoomRect.getX() * image.getProbeX(0, 0);
        double zoomY = zoomRect.getY() * image.getProbeY(0, 0);
        double zoomWidth = zoomRect.getWidth() * image.getProbeX(0, 0);
        double zoomHeight = zoomRect.getHeight() * image.getProbeY(0, 0);
        double zoomAspectRatio = zoomWidth / zoomHeight;

        //new position of Image Plane Widget
        double[] newPlanePosition = new double[] { dicomImagePositionX + zoomX * dicomImageSpacing[0] + zoomY * dicomImageOritentation[0], dicomImagePositionY + zoomX * dicomImageSpacing[1] + zoomY * dicomImageOritentation[1], dicomImagePositionZ + zoomX * dicomImageSpacing[2] + zoomY * dicomImageOritentation[2] };

        //fit to view
        double factorW = getViewWidth() / zoomWidth;
        double factorH = getViewHeight() / zoomHeight;
        double viewAspectRatio = getViewWidth() / getViewHeight();
        double fittedWidth = zoomWidth;
        double fittedHeight = zoomHeight;
        if (factorW < factorH) {
            fittedHeight = zoomWidth / viewAspectRatio;
        } else {
            fittedWidth = zoomHeight * viewAspectRatio;
        }
        newPlanePosition[0] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[0];
        newPlanePosition[1] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[1];
        newPlanePosition[2] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[2];
        newPlanePosition[0] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[0];
        newPlanePosition[1] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[1];
        newPlanePosition[2] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[2];

        // point1 ends the horizontal edge and point2 ends the vertical edge. Together with the
        // origin they define the plane that is sent to the canvas.
        double[] planePoint1 = new double[] { newPlanePosition[0] + fittedWidth * dicomImageSpacing[0], newPlanePosition[1] + fittedWidth * dicomImageSpacing[1], newPlanePosition[2] + fittedWidth * dicomImageSpacing[2] };
        double[] planePoint2 = new double[] { newPlanePosition[0] + fittedHeight * dicomImageOritentation[0], newPlanePosition[1] + fittedHeight * dicomImageOritentation[1], newPlanePosition[2] + fittedHeight * dicomImageOritentation[2] };

        mprFrame.getOverview().getCanvas().setPlanePoints(panelIndex, newPlanePosition, planePoint1, planePoint2);
    }

    /**
     * Resizes the plane so it spans the volume bounds through the centre of the current image,
     * keeping its orientation, then fits the result to the view's aspect ratio.
     */
    public void fitPlaneToVolume() {
        // The bounds are used as xmin, xmax, ymin, ymax, zmin, zmax at indices 0 to 5.
        double[] bounds = mprFrame.getController().getBounds();

        double dicomImagePositionX = image.getOriginX();
        double dicomImagePositionY = image.getOriginY();
        double dicomImagePositionZ = image.getOriginZ();

        double[] dicomImageSpacing = new double[] { image.getPixelSpacingX(), image.getPixelSpacingY(), image.getSliceThickness() };
        double spacing = Math.sqrt(dicomImageSpacing[0]*dicomImageSpacing[0] + dicomImageSpacing[1]*dicomImageSpacing[1] + dicomImageSpacing[2]*dicomImageSpacing[2]);
        dicomImageSpacing[0] /= spacing;
        dicomImageSpacing[1] /= spacing;
        dicomImageSpacing[2] /= spacing;

        double[] dicomImageOritentation = new double[] { image.getDirectionX(), image.getDirectionY(), image.getDirectionZ() };
        spacing = Math.sqrt(dicomImageOritentation[0]*dicomImageOritentation[0] + dicomImageOritentation[1]*dicomImageOritentation[1] + dicomImageOritentation[2]*dicomImageOritentation[2]);
        dicomImageOritentation[0] /= spacing;
        dicomImageOritentation[1] /= spacing;
        dicomImageOritentation[2] /= spacing;

        //real size of image
        double zoomWidth = image.getDataSet().getColumns() * image.getProbeX(0, 0);
        double zoomHeight = image.getDataSet().getRows() * image.getProbeY(0, 0);

        //center position of plane image
        double aX = dicomImagePositionX + zoomWidth/2 * dicomImageSpacing[0] + zoomHeight/2 * dicomImageOritentation[0];
        double aY = dicomImagePositionY + zoomWidth/2 * dicomImageSpacing[1] + zoomHeight/2 * dicomImageOritentation[1];
        double aZ = dicomImagePositionZ + zoomWidth/2 * dicomImageSpacing[2] + zoomHeight/2 * dicomImageOritentation[2];
        // If the image centre lies outside the volume, the plane is left unchanged.
        if (aX < bounds[0] || aX > bounds[1] || aY < bounds[2] || aY > bounds[3] || aZ < bounds[4] || aZ > bounds[5]) return;

        // For each axis direction, this measures the distance from the centre to the nearest bound
        // face, forward (…r) and backward (…l). A zero component leaves Double.MAX_VALUE, so that
        // axis never limits the result. Example: centre x = 50, bounds 0..200 and direction
        // (1,0,0) give hxr = 150, hxl = 50, and a width of 200.
        double mm0 = Double.MAX_VALUE;
        if (dicomImageSpacing[0] > 0) mm0 = (bounds[1] - aX) / dicomImageSpacing[0];
            else if (dicomImageSpacing[0] < 0) mm0 = (aX - bounds[0]) / -dicomImageSpacing[0];
        double mm1 = Double.MAX_VALUE;
        if (dicomImageSpacing[1] > 0) mm1 = (bounds[3] - aY) / dicomImageSpacing[1];
            else if (dicomImageSpacing[1] < 0) mm1 = (aY - bounds[2]) / -dicomImageSpacing[1];
        double mm2 = Double.MAX_VALUE;
        if (dicomImageSpacing[2] > 0) mm2 = (bounds[5] - aZ) / dicomImageSpacing[2];
            else if (dicomImageSpacing[2] < 0) mm2 = (aZ - bounds[4]) / -dicomImageSpacing[2];
        double hxr = Math.min(Math.min(mm0, mm1),mm2);
        mm0 = Double.MAX_VALUE;
        if (dicomImageSpacing[0] > 0) mm0 = (aX - bounds[0]) / dicomImageSpacing[0];
            else if (dicomImageSpacing[0] < 0) mm0 = (bounds[1] - aX) / -dicomImageSpacing[0];
        mm1 = Double.MAX_VALUE;
        if (dicomImageSpacing[1] > 0) mm1 = (aY - bounds[2]) / dicomImageSpacing[1];
            else if (dicomImageSpacing[1] < 0) mm1 = (bounds[3] - aY) / -dicomImageSpacing[1];
        mm2 = Double.MAX_VALUE;
        if (dicomImageSpacing[2] > 0) mm2 = (aZ - bounds[4]) / dicomImageSpacing[2];
            else if (dicomImageSpacing[2] < 0) mm2 = (bounds[5] - aZ) / -dicomImageSpacing[2];
        double hxl = Math.min(Math.min(mm0, mm1),mm2);
        zoomWidth = hxr+hxl;

        mm0 = Double.MAX_VALUE;
        if (dicomImageOritentation[0] > 0) mm0 = (bounds[1] - aX) / dicomImageOritentation[0];
            else if (dicomImageOritentation[0] < 0) mm0 = (aX - bounds[0]) / -dicomImageOritentation[0];
        mm1 = Double.MAX_VALUE;
        if (dicomImageOritentation[1] > 0) mm1 = (bounds[3] - aY) / dicomImageOritentation[1];
            else if (dicomImageOritentation[1] < 0) mm1 = (aY - bounds[2]) / -dicomImageOritentation[1];
        mm2 = Double.MAX_VALUE;
        if (dicomImageOritentation[2] > 0) mm2 = (bounds[5] - aZ) / dicomImageOritentation[2];
            else if (dicomImageOritentation[2] < 0) mm2 = (aZ - bounds[4]) / -dicomImageOritentation[2];
        double vxr = Math.min(Math.min(mm0, mm1),mm2);
        mm0 = Double.MAX_VALUE;
        if (dicomImageOritentation[0] > 0) mm0 = (aX - bounds[0]) / dicomImageOritentation[0];
            else if (dicomImageOritentation[0] < 0) mm0 = (bounds[1] - aX) / -dicomImageOritentation[0];
        mm1 = Double.MAX_VALUE;
        if (dicomImageOritentation[1] > 0) mm1 = (aY - bounds[2]) / dicomImageOritentation[1];
            else if (dicomImageOritentation[1] < 0) mm1 = (bounds[3] - aY) / -dicomImageOritentation[1];
        mm2 = Double.MAX_VALUE;
        if (dicomImageOritentation[2] > 0) mm2 = (aZ - bounds[4]) / dicomImageOritentation[2];
            else if (dicomImageOritentation[2] < 0) mm2 = (bounds[5] - aZ) / -dicomImageOritentation[2];
        double vxl = Math.min(Math.min(mm0, mm1),mm2);
        zoomHeight = vxr+vxl;

        //new position of Image Plane Widget
        double[] newPlanePosition = new double[] { aX - hxl * dicomImageSpacing[0] - vxl * dicomImageOritentation[0], aY - hxl * dicomImageSpacing[1] - vxl * dicomImageOritentation[1], aZ - hxl * dicomImageSpacing[2] - vxl * dicomImageOritentation[2] };

        double zoomAspectRatio = zoomWidth / zoomHeight;

        //fit to view
        double factorW = getViewWidth() / zoomWidth;
        double factorH = getViewHeight() / zoomHeight;
        double viewAspectRatio = getViewWidth() / getViewHeight();
        double fittedWidth = zoomWidth;
        double fittedHeight = zoomHeight;
        if (factorW < factorH) {
            fittedHeight = zoomWidth / viewAspectRatio;
        } else {
            fittedWidth = zoomHeight * viewAspectRatio;
        }
        newPlanePosition[0] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[0];
        newPlanePosition[1] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[1];
        newPlanePosition[2] -= (fittedWidth - zoomWidth)/2 * dicomImageSpacing[2];
        newPlanePosition[0] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[0];
        newPlanePosition[1] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[1];
        newPlanePosition[2] -= (fittedHeight - zoomHeight)/2 * dicomImageOritentation[2];

        double[] planePoint1 = new double[] { newPlanePosition[0] + fittedWidth * dicomImageSpacing[0], newPlanePosition[1] + fittedWidth * dicomImageSpacing[1], newPlanePosition[2] + fittedWidth * dicomImageSpacing[2] };
        double[] planePoint2 = new double[] { newPlanePosition[0] + fittedHeight * dicomImageOritentation[0], newPlanePosition[1] + fittedHeight * dicomImageOritentation[1], newPlanePosition[2] + fittedHeight * dicomImageOritentation[2] };

        mprFrame.getOverview().getCanvas().setPlanePoints(panelIndex, newPlanePosition, planePoint1, planePoint2);
    }

    @Override
    public void zoomToActual() {
    }

    @Override
    public String resolveText(TextLine textLine) {
        MPR3DViewerCanvas vc = mprFrame.getOverview().getCanvas();

        switch (textLine.getId()) {
            case 1305:
                if (vc.getSlabNumOfSlices() > 1) {
                    double slabMIPThickness = (vc.getSlabNumOfSlices() - 1)*vc.getSlabSlicesZSpacing();
                    double slabMIPSoftness = vc.getSlabSlicesZSpacing();
                    return "" + NumberFormatter.format(slabMIPThickness, 1) + " mm @ " + NumberFormatter.format(slabMIPSoftness, 1) + " mm [SLAB]";
                }
                break;
            case 4000:
                if (vc.getSlabNumOfSlices() > 1) {
                    double slabMIPThickness = (vc.getSlabNumOfSlices() - 1)*vc.getSlabSlicesZSpacing();
                    double slabMIPSoftness = vc.getSlabSlicesZSpacing();
                    return "Thick slab [" + NumberFormatter.format(slabMIPThickness, 1) + " mm / " + NumberFormatter.format(slabMIPSoftness, 1) + " mm]";
                }
                return "";
        }
        return super.resolveText(textLine);
    }

}
