package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SlabSliderComponent;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;

import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.SeriesListener2;
import elrono.model.Study;
import elrono.cadmarker.LabeledSegment;
import elrono.cadmarker.OverlayPainter;
import elrono.cadmarker.TextLine;
import elrono.image.filter.ImageChain;
import elrono.image.filter.ImageTransformer;
import elrono.image.parallel.ThickSlabImage;
import elrono.util.NumberFormatter;
import elrono.util.StringUtil;

/**
 * Displays one image with an optional thick-slab projection. It listens to the current image and
 * its series, and to the movie player, to stay in sync.
 */
public class ImageDisplayPanelStd extends ImagePanel implements MoviePlayerListener, SeriesListener2 {

  protected SeriesDisplayPanel displayModel = null;

  protected ImagePanelInputHandler mouseHandler = null;

  //---------- Infopanel ----------
  SlabSliderComponent infoWidget = new SlabSliderComponent(this);

  //---------- Slab stuff ----------

  // Properties of the current slab projection
  private boolean slabEnabled = false;
  /**
   * Number of series slices in the slab. A value of 1 gives an empty offset on both sides, so only
   * the current slice is covered.
   */
  private int slabSliceCount = 1;
  private int slabMode = 0;
  /**
   * Cached projection. Every setter that changes slab state clears it, so checkRendering builds a
   * new one.
   */
  private ThickSlabImage slabProjection = null;

  //---------- Constructor(s) ----------
  public ImageDisplayPanelStd(ImageViewer viewer, SeriesDisplayPanel displayModel, int panelIdx) {
    super(viewer, panelIdx);
    this.displayModel = displayModel;
  }

  //---------- Initialization ----------

  @Override
  public void initialize() {

    // Call the parent class implementation
    super.initialize();

    // Set up the listeners
    mouseHandler = new ImagePanelInputHandler(viewer, this);
    // One handler serves mouse, motion, wheel and drop events; the wheel listener goes on the
    // scroll pane.
    addMouseListener(mouseHandler);
    addMouseMotionListener(mouseHandler);
    scrollPane.addMouseWheelListener(mouseHandler);
    new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, mouseHandler);
    displayModel.getOverlayController().addListener(this);

    //---------- Info-panel ----------
    infoWidget = new SlabSliderComponent(this);
    infoWidget.setForeground(Color.WHITE);
    infoWidget.setBackground(Color.BLACK);
    add(infoWidget);
    // Queued after add() so the widget gets its size and position once the panel is laid out.
    scheduleLayout();
  }

  @Override
  public void release() {
    // Only the mouse and motion listeners are removed here, and only if initialize() created the
    // handler.
    super.release();
    if (mouseHandler != null) {
      removeMouseListener(mouseHandler);
      removeMouseMotionListener(mouseHandler);
    }
    displayModel.getOverlayController().removeListener(this);
  }

  //---------- Select ----------

  private void resetSlabState() {
    // reset to default values
    slabEnabled = false;
    slabSliceCount = 1;
    slabProjection = null;
  }

  @Override
  public void setSelectionFrom(ImagePanel source) {

    // Only a standard panel exposes slab state; other sources use the plain selection.
    if (!(source instanceof ImageDisplayPanelStd)) {
      // fall back to default implementation
      super.setSelectionFrom(source);
    } else {
      // check arguments
      ImageDisplayPanelStd otherStd = (ImageDisplayPanelStd) source;
      if (otherStd.getImage() == null) {
        return;
      }

      // select the currently visible slice
      selectionStart = LabeledSegment.fromSlices(getImage(), source.getImage());
      // A null segment means the two slices cannot be related. The selection stays null and no
      // branches are added.
      if (selectionStart == null) {
        return;
      }
      selectionStart.setState(0);

      // check for slabbing
      if (!otherStd.isSlabEnabled()) {
        return;
      }

      // select all slices that contribute to the slab
      Series series = otherStd.getImage().getImageStack();
      // Offsets before (a) and after (b) the current slice. An even count puts the extra slice
      // before it. Example: 4 slices gives a=2, b=1, which is positions p-2..p+1.
      int a = (otherStd.getSlabSliceCount() - 1) / 2;
      int b = a;
      if ((a + b) < (otherStd.getSlabSliceCount() - 1)) {
        a++;
      }
      // Both ends are clamped to the series, so near its edges the slab branches span fewer slices
      // than the count.
      int firstIdx = Math.max(otherStd.getImage().getPositionInSeries() - a, 0);
      int lastIdx = Math.min(otherStd.getImage().getPositionInSeries() + b, series.getImageCount() - 1);
      DicomImage first = series.getImage(firstIdx);
      DicomImage last = series.getImage(lastIdx);

      // create and add additional branches
      LabeledSegment firstSegment = LabeledSegment.fromSlices(getImage(), first);
      if (firstSegment != null) {
        firstSegment.setState(0);
      }
      LabeledSegment lastSegment = LabeledSegment.fromSlices(getImage(), last);
      if (lastSegment != null) {
        lastSegment.setState(0);
      }

      // Either branch may be null if fromSlices could not map that end slice.
      selectionStart.setBranchA(firstSegment);
      selectionStart.setBranchB(lastSegment);
    }
  }

  //---------- DTO methods ----------

  @Override
  public ScreenDisplayPanel getStudyPanel() {
    ScreenDisplayPanel screenPanel = null;
    if (displayModel != null) {
      StudyDisplayPanel studyPanel = displayModel.getStudyPanel();
      if (studyPanel != null) {
        screenPanel = studyPanel.getParentPanel();
      }
    }
    return (screenPanel);
  }

  @Override
  public Study getSeries() {
    Study study = null;
    SeriesDisplayPanel panel = getDisplayModel();
    if (panel != null) {
      StudyDisplayPanel studyPanel = panel.getStudyPanel();
      if (studyPanel != null) {
        study = studyPanel.getHangingProtocol();
      }
    }
    return study;
  }

  //---------- Event notifications ----------

  /**
   * Overrides SeriesListener and repaints the display.
   *
   * @param series the reference to the series into which the new image was placed (ignored)
   * @param image  the reference to the new image
   */
  @Override
  public void onImageAdded(Series series, DicomImage image) {

    LoggerHolder.getInstance().getLogger().debug("ImageDisplayPanelStd.newDICOMImageAdded() - START");

    // Repaint the display with the new image
    repaintNow(false);

    // If we have a widget, notify it of the new stuff
    if (this.infoWidget != null) {
      this.infoWidget.syncWithViewer();
    }

    LoggerHolder.getInstance().getLogger().debug("ImageDisplayPanelStd.newDICOMImageAdded() - END");
  }

  /**
   * Overrides SeriesListener2 and interprets the event. Makes sure the
   * current image is swapped with a replacement image if necessary.
   *
   * @param oldImage the reference to the image to be replaced
   * @param newImage the reference to the replacement image
   */
  @Override
  public void onImageReplaced(Series series, DicomImage oldImage, DicomImage newImage) {

    // Only a replacement of the shown image matters. oldImage must be non-null here.
    if (oldImage.equals(image)) {
      setImage(newImage, true);
    }
  }

  @Override
  public void onSelectionChanged(Series series, boolean selected) {

    // implements a SeriesListener2 method
    // not interested
  }

  @Override
  public void onHiddenChanged(Series series, boolean hidden) {

    // implements a SeriesListener2 method
    // not interested
  }

  @Override
  public void movieStarted(SeriesMoviePlayer player) {
    // nothing to do
  }

  @Override
  public void movieStopped(SeriesMoviePlayer player) {
    repaint();
  }

  @Override
  public void moviePaused(SeriesMoviePlayer player) {
    repaint();
  }

  @Override
  public void fpsChanged(SeriesMoviePlayer player, int fps) {
    // not interested
  }

  @Override
  public void loopModeChanged(SeriesMoviePlayer player, int loopingBehavior) {
    // not interested
  }

  @Override
  public void actualFPSUpdated(SeriesMoviePlayer player, double fps) {
    // not interested
  }

  //---------- Property methods (1) ----------

  /**
   * Installs or removes the event listener for image-specific events.
   *
   * @param oldImage reference to previously active image
   * @param newImage reference to newly active image
   */
  @Override
  protected void swapImageListeners(DicomImage oldImage, DicomImage newImage) {

    // Check whether we should do anything
    if (((oldImage != null) && oldImage.equals(newImage)) || ((oldImage == null) && (newImage == null))) {
      // Does nothing for the same image or for null to null, so listeners are never registered
      // twice.
      return;
    }

    // If there is a previous image, tell it to stop sending notifications
    if (oldImage != null) {
      oldImage.removeListener(this);
      // The series is listened to as well, so onImageAdded and onImageReplaced reach this panel.
      oldImage.getImageStack().removeListener(this);
    }

    // If there is a new image, make it send notifications
    if (newImage != null) {
      newImage.addListener(this);
      newImage.getImageStack().addListener(this);
    }
  }

  /**
   * Determines whether slabbing is enabled or not.
   *
   * @return a flag indicating whether slabbing is enabled
   */
  public boolean isSlabEnabled() {
    return (slabEnabled);
  }

  /**
   * Returns the number of slabbed slices.
   *
   * @return the number of slabbed slices
   */
  public int getSlabSliceCount() {
    return (slabSliceCount);
  }

  /**
   * Computes the slab thickness. If slabbing is disabled, 0.0 will be
   * returned. The thickness is the projection of the 3D vector pointing from
   * the first slab slice to the last slab slice on the normal of the
   * current slice.
   *
   * @return the slab thickness in mm
   */
  public double computeSlabThickness() {

    // Are we slabbing?
    if (!slabEnabled) {
      return (0.0);
    }

    // Do we have an image?
    if (image == null) {
      return (0.0);
    }

    // Determine the series indices of the first and last slice of the slab
    Series series = image.getImageStack();
    // Same split as setSelectionFrom and renderImage. These must stay identical, or the reported
    // thickness will not match the rendered slab.
    int a = (slabSliceCount - 1) / 2;
    int b = a;
    if ((a + b) < (slabSliceCount - 1)) {
      a++;
    }
    int firstIdx = Math.max(image.getPositionInSeries() - a, 0);
    int lastIdx = Math.min(image.getPositionInSeries() + b, series.getImageCount() - 1);
    DicomImage first = series.getImage(firstIdx);
    DicomImage last = series.getImage(lastIdx);

    // Build the image slice description
    if ((first != null) && (last != null)) {
      // Determine the normal of the slice as the cross product of
      // (Px, Py, Pz) and (Xx, Xy, Xz)
      double[] normal = new double[3];
      double Px = image.getPixelSpacingX();
      double Py = image.getPixelSpacingY();
      double Pz = image.getSliceThickness();
      double Xx = image.getDirectionX();
      double Xy = image.getDirectionY();
      double Xz = image.getDirectionZ();

      // Undefined values are stored as Double.MAX_VALUE
      if ((Px == Double.MAX_VALUE) || (Py == Double.MAX_VALUE) || (Pz == Double.MAX_VALUE) || (Xx == Double.MAX_VALUE) || (Xy == Double.MAX_VALUE) || (Xz == Double.MAX_VALUE)) {
        return (0.0);
      }
      // Cross product P x X, written out by component. It is not normalised, so the result scales
      // with its length.
      normal[0] = Py * Xz - Pz * Xy;
      normal[1] = -(Px * Xz - Pz * Xx);
      normal[2] = Px * Xy - Py * Xx;

      // Project the vector from the first to the last slab slice on the slice normal
      double dotAN = (last.getOriginX() - first.getOriginX()) * normal[0] + (last.getOriginY() - first.getOriginY()) * normal[1] + (last.getOriginZ() - first.getOriginZ()) * normal[2];
      // abs makes the result independent of the slice order along the normal.
      return (Math.abs(dotAN));
    } else {
      // Uh-oh, something went wrong...
      return (0.0);
    }
  }

  /**
   * Returns the slabbing mode.
   *
   * @return the slabbing mode
   */
  public int getSlabMode() {
    return (slabMode);
  }

  /**
   * Sets the display model.
   *
   * @param model reference to the desired display model
   */
  public void setDisplayModel(SeriesDisplayPanel model) {
    this.displayModel = model;
  }

  /**
   * Returns the display panel.
   *
   * @return reference to the display panel
   */
  public SeriesDisplayPanel getDisplayModel() {
    return (displayModel);
  }

  //---------- Property methods (2) ----------

  /**
   * Sets whether slabbing is enabled or disabled.
   *
   * @param enabled a flag indicating whether slabbing should be enabled
   */
  public void setSlabEnabled(boolean enabled) {

    // Has anything changed?
    if (slabEnabled != enabled) {
      // Yupp: update and re-paint
      slabEnabled = enabled;
      // Drops the cached projection so checkRendering renders again in the new mode.
      slabProjection = null;
      repaint();
    }
  }

  /**
   * Sets the slab slice count as the given value.
   *
   * @param slabSliceCount the desired slab slice count
   */
  public void setSlabSliceCount(int slabSliceCount) {

    // Do we have a change?
    if (this.slabSliceCount != slabSliceCount) {
      // Yupp: update and re-paint
      this.slabSliceCount = slabSliceCount;
      slabProjection = null;

      // If we have a widget, notify it of the new stuff
      if (this.infoWidget != null) {
        this.infoWidget.syncWithViewer();
      }

      repaint();
      // The image is passed as both old and new, so listeners refresh overlay text without an
      // image change.
      notifyImageChanged(this, image, image);

      if (displayModel != null) {
        displayModel.onImageChanged(this, image, image);
        StudyDisplayPanel studyPanel = displayModel.getStudyPanel();
        if (studyPanel != null) {
          // The active series is deselected only when an image is shown.
          if (image != null) {
            // Deselect the active series
            studyPanel.setSelectionActive(false);
          }
          // Notify the study panel of the image change
          studyPanel.onImageChanged(this, image, image);
          ScreenDisplayPanel screenPanel = studyPanel.getParentPanel();
          if (screenPanel != null) {
            screenPanel.fireDisplayedImageChanged(studyPanel, displayModel, this, image, image);
          }
        }
      }
    }
  }

  /**
   * Sets the slabbing mode as the given value.
   *
   * @param slabMode the desired slabbing mode
   */
  public void setSlabMode(int slabMode) {
    if (this.slabMode != slabMode) {
      this.slabMode = slabMode;
      // A new mode needs a new ThickSlabImage, so the cache is dropped.
      slabProjection = null;
      repaint();
      notifyImageChanged(this, image, image);

      if (displayModel != null) {
        displayModel.onImageChanged(this, image, image);
        StudyDisplayPanel studyPanel = displayModel.getStudyPanel();
        if (studyPanel != null) {
          if (image != null) {
            // Deselect the active series
            studyPanel.setSelectionActive(false);
          }
          // Notify the study panel of the image change
          studyPanel.onImageChanged(this, image, image);
          ScreenDisplayPanel screenPanel = studyPanel.getParentPanel();
          if (screenPanel != null) {
            screenPanel.fireDisplayedImageChanged(studyPanel, displayModel, this, image, image);
          }
        }
      }
    }
  }

  //---------- Widget layout ----------
  protected void scheduleLayout() {
    // Layout depends on view geometry, so it always runs on the event thread.
    GUIUtil.runOnEventThread(new WidgetLayoutTask(this), false);
  }

  @Override
  public void imageDisplaySettingsChanged() {
    if (infoWidget != null) {
      infoWidget.syncWithViewer();
    }
    repaint();
  }

  @Override
  public void componentResized(ComponentEvent e) {
    super.componentResized(e);
    scheduleLayout();
  }

  @Override
  public void componentMoved(ComponentEvent e) {
    super.componentMoved(e);
    scheduleLayout();
  }

  @Override
  public void componentShown(ComponentEvent e) {
    super.componentShown(e);
    scheduleLayout();
  }

  @Override
  public void scrollTo(int x, int y, boolean force) {
    super.scrollTo(x, y, force);
    scheduleLayout();
  }

  /**
   * Sets the horizontal alignment on the image display panel
   */
  /**
   * Shows the image of the displayed series at this tile's index when the tile is empty.
   */
  public void loadDefaultImage() {
    if ((image == null) && (displayModel != null) && (displayModel.getDisplayedSeries() != null)) {
      DicomImage defaultImage = displayModel.getDisplayedSeries().getImage(getPanelIndex());
      if (defaultImage != null) {
        setImage(defaultImage, true);
      }
    }
  }

  /**
   * Shows the image mirrored when flip is not 0.
   */
  public void setFlip(int flip) {
    if (image != null) {
      image.setFlipped(flip != 0);
      setImage(image, true);
    }
  }

  /**
   * Turns the shown image by a geometry operation: 2 flip horizontal, 3 flip vertical, 4 rotate
   * left, 5 rotate right, 6 back to the original orientation.
   */
  public void setOrientation(int orientation) {
    if (image != null) {
      ImageTransformer op = new ImageTransformer(image);
      if (orientation == 2) {
        op.flipHorizontal();
      } else if (orientation == 3) {
        op.flipVertical();
      } else if (orientation == 4) {
        op.rotate270();
      } else if (orientation == 5) {
        op.rotate90();
      } else if (orientation == 6) {
        op.removeTransposes();
      }
      setImage(image, true);
    }
  }

  @Override
  public void setHorizontalAlign(int newHorizontalAlign) {
    // Check if we have a change
    if (horizontalAlign != newHorizontalAlign) {
      // Set the alignment and repaint
      horizontalAlign = newHorizontalAlign;
      scheduleLayout();
      repaint();
    }
  }

  /**
   * Sets the image as the panel's content.
   *
   * @param image  reference to the image to become the content of this panel
   * @param repaint flag indicating whether the image should be redrawn
   */
  @Override
  public void setImage(final DicomImage image, boolean repaint) {

    DicomImage oldImage = null;
    DicomImage newImage = null;
    Series oldSeries = null;
    Series newSeries = null;
    // The image, listeners and slab state change together under imageLock. Render tasks take the
    // same lock, so they never see a half-switched state.
    synchronized (imageLock) {
      oldImage = this.image;
      if (oldImage != null) {
        oldSeries = oldImage.getImageStack();
      }
      newImage = image;
      if (newImage != null) {
        newSeries = newImage.getImageStack();
      }

      this.image = image;

      // Swap image listeners
      swapImageListeners(oldImage, newImage);

      // Reset slabbing
      if (!StringUtil.areEqual(oldSeries, newSeries)) {
        resetSlabState();
      }

      // Rendering is queued. Listener notification below happens outside the lock.
      GUIUtil.runOnEventThread(new ImageRefreshTask(this, image, repaint), false);
    }

    // Check if we have a change
    if (!StringUtil.areEqual(oldImage, newImage)) {
      // Notify image change listeners
      notifyImageChanged(this, oldImage, newImage);
      if (displayModel != null) {
        displayModel.onImageChanged(this, oldImage, newImage);
        StudyDisplayPanel studyPanel = displayModel.getStudyPanel();
        if (studyPanel != null) {
          if (newImage != null) {
            // Deselect the active series
            studyPanel.setSelectionActive(false);
          }
          // Notify the study panel of the image change
          studyPanel.onImageChanged(this, oldImage, newImage);
          ScreenDisplayPanel screenPanel = studyPanel.getParentPanel();
          if (screenPanel != null) {
            screenPanel.fireDisplayedImageChanged(studyPanel, displayModel, this, oldImage, newImage);
          }
        }
      }
    }
  }

  /**
   * Sets the image as the panel's content, but first sets the zoom factor.
   *
   * @param image     reference to the image to become the content of this panel
   * @param zoom     the desired zoom factor to apply before rendering
   * @param autoFit  indicates whether the fit-to-window flag should be updated
   * @param repaintAfter flag indicating whether the image should be redrawn
   */
  @Override
  public void setImageWithZoom(final DicomImage image, float zoom, boolean autoFit, boolean repaintAfter) {

    DicomImage oldImage = null;
    DicomImage newImage = null;
    Series oldSeries = null;
    Series newSeries = null;
    // Same locking and slab reset as setImage. Only the queued task differs, since it applies zoom
    // and auto-fit.
    synchronized (imageLock) {
      oldImage = this.image;
      if (oldImage != null) {
        oldSeries = oldImage.getImageStack();
      }
      newImage = image;
      if (newImage != null) {
        newSeries = newImage.getImageStack();
      }

      this.image = image;

      // Swap image listeners
      swapImageListeners(oldImage, newImage);

      // Reset slabbing
      if (!StringUtil.areEqual(oldSeries, newSeries)) {
        resetSlabState();
      }
      GUIUtil.runOnEventThread(new ImageChangeTask(this, zoom, autoFit, image, repaintAfter), false);
    }

    // Check if we have a change
    if (!StringUtil.areEqual(oldImage, newImage)) {
      // Notify image change listeners
      notifyImageChanged(this, oldImage, newImage);
      if (displayModel != null) {
        displayModel.onImageChanged(this, oldImage, newImage);
        StudyDisplayPanel studyPanel = displayModel.getStudyPanel();
        if (studyPanel != null) {
          if (newImage != null) {
            // Deselect the active series
            studyPanel.setSelectionActive(false);
          }
          // Notify the study panel of the image change
          studyPanel.onImageChanged(this, oldImage, newImage);
          ScreenDisplayPanel screenPanel = studyPanel.getParentPanel();
          if (screenPanel != null) {
            screenPanel.fireDisplayedImageChanged(studyPanel, displayModel, this, oldImage, newImage);
          }
        }
      }
    }
  }

  //---------- Text line resolution ----------

  @Override
  public String resolveText(TextLine tl) {

    switch (tl.getId()) {
      // A slab
      case 1305:
        if ((getImage() != null) && isSlabEnabled()) {
          double slabSize = computeSlabThickness();
          return (
              NumberFormatter.format(slabSize, 1) + " mm = " +
                  getSlabSliceCount() + " slices [SLAB]");
        }
        break;

      // An animation
      case 3000:
        // displayModel must be non-null here.
        if (displayModel.getOverlayController().isPlaying()) {
          return (
              "FPS: " +
                  displayModel.getOverlayController().getFps() + " (" +
                  NumberFormatter.format(displayModel.getOverlayController().measureFps(), 1) + ")");
        }
        break;

      // A slab description
      case 4000:
        // Returns an empty string rather than the default text when there is no slab or only one
        // slice.
        if (isSlabEnabled() && (getSlabSliceCount() > 1)) {
          double slabSize = computeSlabThickness();
          return ("Thick slab [" + NumberFormatter.format(slabSize, 1) + " mm = " + getSlabSliceCount() + " slices]");
        } else {
          return ("");
        }
    }

    // Returns the default implementation
    return (super.resolveText(tl));
  }

  //---------- Rendering methods ----------

  /**
   * Re-renders the active image if the current rendering is out of date.
   */
  @Override
  protected void checkRendering() {

    // Determine whether we have to recompute the rendering. The image lock
    // keeps the image and slab objects in sync with the rendering.
    synchronized (imageLock) {
      // Both branches are checked under imageLock, so slab fields and rendering are read together.
      if (!slabEnabled) {
        // Regular mode: let's evaluate the returned object
        if (rendering != null) {
          if (image != null) {
            if (image.getShiftOp() != null) {
              // Regular mode renders again only when the current rendering is not built from the
              // image's shift operation. Without a rendering, image or shift op nothing happens
              // here.
              if (!ImageChain.isDerivedFrom((RenderedImage) rendering, (RenderedImage) image.getShiftOp())) {
                renderImage();
              }
            }
          }
        }
      } else {
        // Slab mode: let's bypass image chain
        if (((slabProjection != null) && ((slabProjection.getImage() == null))) || (slabProjection == null)) {
          renderImage();
        }
      }
    }
  }

  /**
   * Renders the active image in this display. If no model has been set or if no
   * image is available, the rendering will be erased.
   */
  @Override
  public void renderImage() {

    // Initialize the rendering object
    if (rendering != null) {
      // The old rendering and its planar image are disposed before being replaced, to free image
      // resources.
      PlanarImage img = rendering.getCurrentRendering();
      if (img != null) {
        img.dispose();
      }
      rendering.dispose();
      rendering = null;
    }
    // Cleared in all cases, so an image that cannot be shown also leaves no stale projection.
    slabProjection = null;

    // Check whether we have an image
    if ((image != null) && (image.getDisplayImage() != null)) {
      if (slabEnabled) {
        // Let's deal with slabbing first
        // Determine the series indices of the first and last slice of the slab
        int a = (slabSliceCount - 1) / 2;
        int b = a;
        if ((a + b) < (slabSliceCount - 1)) {
          a++;
        }
        Series series = image.getImageStack();
        if (series != null) {
          // Create a ThickSlabImage object
          slabProjection = new ThickSlabImage();
          slabProjection.setMode(slabMode);
          // Place all valid DICOM images within the new ThickSlabImage object
          String[] labels = OverlayPainter.computeOrientationLabels(image);
          // First character of the orientation labels at indices 0 and 3. Each label must have at
          // least one character, or substring fails.
          String sliceLabel0 = labels[0].substring(0, 1).trim();
          String sliceLabel3 = labels[3].substring(0, 1).trim();
          for (int idx = image.getPositionInSeries() - a; idx <= image.getPositionInSeries() + b; idx++) {
            // Unlike the clamped range in computeSlabThickness, slices outside the series are
            // skipped here. Near the edges the slab then holds fewer sources.
            if ((idx >= 0) && (idx < series.getImageCount())) {
              DicomImage src = series.getImage(idx);
              // Only images with type 1 or higher are added to the slab or rendered.
              if (src.getImageType() >= 1) {
                ImageTransformer.resetOrientation(src, sliceLabel0, sliceLabel3);
                slabProjection.addSource(src);
              }
            }
          }
          // Let the new object listen to the slice displayed currently by
          // this image panel
          image.addListener((OverlayVisitor) slabProjection);
        }

        // Render the ThickSlabImage (if any)
        if (slabProjection != null) {
          rendering = ImageTransformer.scaleImage(slabProjection, zoomFactor, UserSettings.getInstance().zoomInterpolation, UserSettings.getInstance().enableTilingOnZoom);
        }
      } else {
        // Simple case: our image should be displayed
        if (image.getImageType() >= 1) {
          rendering = ImageTransformer.scaleImage(image.getDisplayImage(), zoomFactor, UserSettings.getInstance().zoomInterpolation, UserSettings.getInstance().enableTilingOnZoom);
        }
      }
    }
  }

}
