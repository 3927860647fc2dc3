/*
 * Runnable that re-lays out an image panel, through its scroll pane when one is attached.
 */
package imageviewer.display;

class LayoutRunner
  implements Runnable
{

  final ImagePanel view;

  @Override
  public void run()
  {
    if(view.getScrollPane()!=null)
      view.getScrollPane().doLayout();
    else
      view.doLayout();
  }

  LayoutRunner(ImagePanel candidate)
  {
    view = candidate;
  }
}
