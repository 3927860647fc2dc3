package imageviewer.display;

import elrono.model.DicomImage;
import elrono.image.filter.ImageTransformer;

/**
 * Applies zoom and renders again after setImage, under imageLock.
 */
class ImageRefreshTask implements Runnable {

  final DicomImage image;

  final boolean repaint;

  final ImageDisplayPanelStd panel;

  ImageRefreshTask(ImageDisplayPanelStd panel, DicomImage image, boolean repaint) {
    this.panel = panel;
    this.image = image;
    this.repaint = repaint;
  }

  @Override
  public void run() {
    // If a fixed zoom factor is requested, it is applied to valid images
    synchronized (panel.imageLock) {
      float zoom = panel.zoomFactor;
      if (panel.image != null) {
        // A positive fixed zoom replaces the current one, but only for images of type 1 or higher.
        // With no image the zoom goes back to 1.0.
        if ((panel.fixedZoom > 0.0f) && (panel.image.getImageType() >= 1)) {
          zoom = panel.fixedZoom;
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

      // Update the preferred size of this panel
      panel.updatePreferredSize(panel.image, panel.rendering);

      // Repaint and then scroll
      if (repaint) {
        panel.repaint();
      }
      // Integer.MIN_VALUE marks an unset scroll position. Scrolling happens only when both
      // coordinates are set.
      if ((panel.fixedWidth != Integer.MIN_VALUE) && (panel.fixedHeight != Integer.MIN_VALUE)) {
        panel.scrollTo(panel.fixedWidth, panel.fixedHeight, true);
      }
    }
  }
}
