/*
 * Inserts a series panel into the study panel at the given index shifted by the holder's spacing,
 * then revalidates so the layout includes it.
 */
package imageviewer.thumbnail;

class AddThumbnailTask implements Runnable {
  final ThumbSeriesPanel panel;
  final int index;
  final ThumbStudyPanel holder;

  AddThumbnailTask(ThumbStudyPanel holder2, ThumbSeriesPanel panel2, int index2) {
    holder = holder2;
    panel = panel2;
    index = index2;
  }

  @Override
  public void run() {
    holder.add(panel, index + holder.spacing);
    holder.revalidate();
  }
}
