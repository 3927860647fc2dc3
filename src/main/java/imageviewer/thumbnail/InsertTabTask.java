/*
 * Adds a study panel's scroll pane as a tab at a fixed index on the event thread. The tab is
 * titled with the study and its item count, for example "<study> (12)".
 */
package imageviewer.thumbnail;

import elrono.model.Study;

class InsertTabTask
implements Runnable {
   
  final ThumbStudyPanel panel;
  final int tabIndex;
  final ThumbnailPanel2 owner;
   
  InsertTabTask(ThumbnailPanel2 owner, ThumbStudyPanel panel, int tabIndex){
    super();
    this.owner=owner;
    this.panel=panel;
    this.tabIndex=tabIndex;
  }
   
  public void run() {
    Study study   = this.panel.getStudy();
    String  title = study.toString() + " (" + this.panel.getStudy().countItems() + ")";
    this.owner.tabbedPane.insertTab(title, null, this.panel.getScrollPane(), null, this.tabIndex);
    this.owner.tabbedPane.revalidate();
    // Offsets are renumbered because every tab after the insert point has moved up by one.
    this.owner.refreshPanelIndices();
  }
   
}
