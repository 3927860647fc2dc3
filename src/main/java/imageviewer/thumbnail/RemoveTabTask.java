/*
 * Removes the tab at a stored index on the event thread, then renumbers the offsets of the
 * remaining panels.
 */
package imageviewer.thumbnail;

class RemoveTabTask
implements Runnable {
   
  final int tabIndex;
  final ThumbnailPanel2 owner;
   
  RemoveTabTask(ThumbnailPanel2 owner, int tabIidx){
    super();
    this.owner=owner;
    this.tabIndex=tabIidx;
  }
   
  public void run() {
    this.owner.tabbedPane.removeTabAt(this.tabIndex);
    this.owner.refreshPanelIndices();
  }

}
