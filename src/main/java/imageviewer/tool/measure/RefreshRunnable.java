package imageviewer.tool.measure;

// Syncs up the tool panel check boxes with the settings of the currently
// selected annotation.
class RefreshRunnable implements Runnable
{
  final AnnotationToolPanel owner;

  RefreshRunnable(AnnotationToolPanel toolPanelBase)
  {
    owner = toolPanelBase;
  }

  @Override
  public void run()
  {
    // Runs on the event thread, where drawZoomInfo queues it.
    owner.clearPendingRefresh();
  }
}
