/*
 * Empties the owner's tabbed pane of every study tab when run.
 */
package imageviewer.thumbnail;

class ClearTabsTask
implements Runnable {
   
  final ThumbnailPanel2 owner;
   
  ClearTabsTask(ThumbnailPanel2 owner){
    super();
    this.owner = owner;
  }
   
  public void run() {
    this.owner.tabbedPane.removeAll();
  }
   
}
