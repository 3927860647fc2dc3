package imageviewer.display;

import elrono.model.DicomImage;
import elrono.image.filter.ImageTransformer;

class DisplayRefresh
  implements Runnable
{

  final DicomImage image;
  final boolean repaintFlag;
  final ImagePanel view;

  @Override
  public void run()
  {
    // Holds imageLock for the whole refresh so the image, zoom and rendering change together.
    synchronized(view.imageLock) {
      // Set the zoom factor
      float zoom = view.zoomFactor;
      // A positive fixed zoom overrides the current zoom for image types 1 and up. With no image,
      // the zoom falls back to 1.0.
      if(view.image!=null) {
        // Set zoom factor if the background image is set
        if(view.fixedZoom>0 && view.image.getImageType()>=1)
          zoom = view.fixedZoom;
      }
      else
        zoom = 1.0F;

      if(zoom!=view.zoomFactor)
        view.setZoom(zoom);

      // Render the image to a bitmap
      ImageTransformer.resetOrientation(image, view.unitLabelX, view.unitLabelY);
      view.renderImage();

      // Register image with the scroll pane
      view.updatePreferredSize(view.image, view.rendering);
      if(repaintFlag)
        view.repaint();

      // Scroll to the previous position (if present), in
      // case of restore display setting mode. Forcing the
      // scroll otherwise will disturb nice screen refreshs.
      if(view.fixedWidth!=Integer.MIN_VALUE &&
         view.fixedHeight!=Integer.MIN_VALUE)
      {
        view.scrollTo(view.fixedWidth, view.fixedHeight, true);
      }
    }
  }

  DisplayRefresh(ImagePanel candidate, DicomImage image1, boolean repaintFlag)
  {
    view = candidate;
    image = image1;
    this.repaintFlag = repaintFlag;
  }
}
