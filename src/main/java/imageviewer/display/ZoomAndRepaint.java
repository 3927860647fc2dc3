package imageviewer.display;

import elrono.model.DicomImage;
import elrono.image.filter.ImageTransformer;

class ZoomAndRepaint
  implements Runnable
{

  final float zoomFactor;
  final boolean fitFlag;
  final DicomImage image;
  final boolean repaintFlag;
  final ImagePanel view;

  @Override
  public void run()
  {
    synchronized(view.imageLock) {
      // Set the zoom factor
      float zoom = zoomFactor;
      // Zoom priority is a positive fixed zoom, then the fit-to-window zoom, then the requested
      // factor. Both overrides apply only to image types 1 and up, and no image means 1.0.
      if(view.image!=null) {
        // Set zoom factor if the background image is set
        if(view.fixedZoom>0 && view.image.getImageType()>=1)
          zoom = view.fixedZoom;
        else
        // Set the zoom factor if we want to fit the image in the window.
        // We only do that for rendered images
        if(fitFlag && view.image.getImageType()>=1)
          zoom = view.computeFitZoom();
      }
      else
        zoom = 1.0F;

      if(zoom!=view.zoomFactor)
        view.setZoom(zoom);

      // Render the image to a bitmap
      ImageTransformer.resetOrientation(image, view.unitLabelX, view.unitLabelY);
      view.renderImage();

      // Allow manual control of fit to window flag
      if(view.fixedZoom>0)
        view.setFitToWindow(false);
      else
        view.setFitToWindow(fitFlag);

      // Register image with the scroll pane
      view.updatePreferredSize(view.image, view.rendering);
      if(repaintFlag)
        view.repaint();

      // Scroll to the previous position (if present), in
      // case of restore display setting mode. Forcing the
      // scroll otherwise will disturb nice screen refreshs.
      if(view.fixedWidth!=Integer.MIN_VALUE &&
         view.fixedHeight!=Integer.MIN_VALUE) {
        view.scrollTo(view.fixedWidth, view.fixedHeight, true);
      }
    }
  }

  ZoomAndRepaint(ImagePanel candidate, float zoomVal, boolean fitVal, DicomImage image1, boolean repaintVal)
  {
    view = candidate;
    zoomFactor = zoomVal;
    fitFlag = fitVal;
    image = image1;
    repaintFlag = repaintVal;
  }
}
