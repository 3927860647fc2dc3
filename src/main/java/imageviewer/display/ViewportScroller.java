/*
 * Runnable that scrolls an image panel's scroll pane to a given offset, first installing or
 * refreshing the viewport view.
 */
package imageviewer.display;

import javax.swing.JScrollBar;

class ViewportScroller
  implements Runnable
{

  final int scrollX;
  final int scrollY;
  final boolean revalidateOnly;
  final ImagePanel view;
  final ImagePanel view2;

  @Override
  public void run() {
    // Skips all work when the panel already sits at the requested offset.
    if(view2.getViewX() == scrollX && view2.getViewY() == scrollY)
      return;
    // An empty viewport or a set revalidateOnly flag installs the view; otherwise the viewport is
    // just revalidated and repainted.
    if(view2.getScrollPane().getViewport().getView() == null || revalidateOnly) {
      view2.getScrollPane().setViewportView(view);
    } else {
      view2.getScrollPane().getViewport().revalidate();
      view2.getScrollPane().getViewport().repaint();
    }
    JScrollBar v = view2.getScrollPane().getVerticalScrollBar();
    view2.getScrollPane().getHorizontalScrollBar().setValue(scrollX );
    v.setValue(scrollY );
  }

  ViewportScroller(ImagePanel candidate, int x, int y, boolean revalidateVal, ImagePanel view) {
    view2 = candidate;
    scrollX = x;
    scrollY = y;
    revalidateOnly = revalidateVal;
    this.view = view;
  }
}
