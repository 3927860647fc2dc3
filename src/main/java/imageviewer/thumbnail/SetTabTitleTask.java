/*
 * Sets the title of the tab at the holder's offset in its thumbnail group's tabbed pane, packaged
 * as a Runnable task.
 */
package imageviewer.thumbnail;

class SetTabTitleTask implements Runnable {
  final String title;
  final ThumbStudyPanel holder;

  SetTabTitleTask(ThumbStudyPanel holder2, String title2) {
    holder = holder2;
    title = title2;
  }

  @Override
  public void run() {
    this.holder.thumbnailGroup.getTabbedPane().setTitleAt(holder.offset, title);
  }
}
