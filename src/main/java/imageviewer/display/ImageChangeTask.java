package imageviewer.display;

import elrono.model.DicomImage;
import elrono.image.filter.ImageTransformer;

/**
 * Like ImageRefreshTask, but takes a requested zoom and can fit the image to the window.
 */
class ImageChangeTask implements Runnable {

  final float zoom;

  final boolean autoFit;

  final DicomImage image;

  final boolean repaintAfter;

  final ImageDisplayPanelStd panel;

  ImageChangeTask(ImageDisplayPanelStd panel, float zoom, boolean autoFit, DicomImage image, boolean repaintAfter) {
    this.panel = panel;
    this.zoom = zoom;
    this.autoFit = autoFit;
    this.image = image;
    this.repaintAfter = repaintAfter;
  }

  @Override
  public void run() {
    synchronized (panel.imageLock) {
      // Since the image may be completely off-sized, we may have to
      // perform auto-fitting. If a fixed zoom factor is requested, we
      // won't fit the image
      float zoom = this.zoom;
      // Zoom priority: fixed zoom, then fit zoom when autoFit is set, then the requested value.
      // All but the last need an image of type 1 or higher.
      if (panel.image != null) {
        if ((panel.fixedZoom > 0.0f) && (panel.image.getImageType() >= 1)) {
          zoom = panel.fixedZoom;
        } else if (autoFit && (panel.image.getImageType() >= 1)) {
          zoom = panel.computeFitZoom();
        }
      } else {
        zoom = 1.0f;
      }
      if (zoom != panel.zoomFactor) {
        panel.setZoom(zoom);
      }

      // Render the image
      ImageTransformer.resetOrientation(image, panel.unitLabelX, panel.unitLabelY);
      panel.renderImage();

      // Determine whether we're in auto-fit mode
      if (panel.fixedZoom > 0.0f) {
        panel.setFitToWindow(false);
      } else {
        panel.setFitToWindow(autoFit);
      }

      // Update the preferred size of this panel
      panel.updatePreferredSize(panel.image, panel.rendering);

      // Repaint and then scroll
      if (repaintAfter) {
        panel.repaint();
      }
      // Integer.MIN_VALUE means no fixed scroll position. Scrolling needs both coordinates.
      if ((panel.fixedWidth != Integer.MIN_VALUE) && (panel.fixedHeight != Integer.MIN_VALUE)) {
        panel.scrollTo(panel.fixedWidth, panel.fixedHeight, true);
      }
      // A displayed area read with a presentation state takes the place of the fit, once, as
      // soon as the view has a size.
      if (autoFit && (panel.image != null) && (panel.image.getDisplayedArea() != null) && (panel.getViewWidth() > 0)) {
        java.awt.Rectangle area = panel.image.getDisplayedArea();
        panel.image.setDisplayedArea(null);
        panel.zoomToRect(area);
      }
    }
  }
}
