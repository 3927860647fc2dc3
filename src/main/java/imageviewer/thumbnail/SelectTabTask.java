/*
 * Selects a stored tab index on the event thread.
 */
package imageviewer.thumbnail;

class SelectTabTask
implements Runnable {
   
  final int tabIndex;
  final ThumbnailPanel2 owner;

  SelectTabTask(ThumbnailPanel2 owner, int tabIndex) {
    super();
    this.owner = owner;
    this.tabIndex = tabIndex;
  }


  public void run(){
    try{
      // The index was taken before the task was queued, so it is checked against the current tab
      // count, and indices out of range are ignored.
      if(this.tabIndex<this.owner.tabbedPane.getTabCount()){
        this.owner.tabbedPane.setSelectedIndex(this.tabIndex);
        this.owner.tabbedPane.revalidate();
      }
    }catch(Throwable t){ t.printStackTrace(); }
  }
   
}
