/*
 * Runnable that refits an image panel to its window and scrolls back to the top-left corner.
 */
package imageviewer.display;

class LayoutUpdater
  implements Runnable
{

  final ImagePanel view;

  @Override
  public void run() {
    if(view.image != null) {
      // Type 0 images keep their zoom; other types are re-set only when the computed fit zoom
      // differs.
      if(view.image.getImageType()==0) {
        view.getScrollPane().revalidate();
        view.updatePreferredSize(view.image, view.rendering);
        view.repaint();
      } else if(view.rendering != null) {
        float zoom = view.computeFitZoom();
        if(zoom != view.zoomFactor) {
          view.setZoom(zoom);
          view.setFitToWindow(true);
          view.setImage(view.image, true);
          view.getScrollPane().revalidate();
        }
      }
      view.scrollTo(0, 0, true);
    }
  }

  LayoutUpdater(ImagePanel candidate) {
    view = candidate;
  }
}
