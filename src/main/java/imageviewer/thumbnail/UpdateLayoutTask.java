/*
 * Gives the study panel a dark gray background and switches it to a horizontal layout when the
 * group's dock side is 1, otherwise to a vertical layout.
 */
package imageviewer.thumbnail;

import java.awt.Color;

final class UpdateLayoutTask implements Runnable {
  final ThumbStudyPanel holder;
  final ThumbnailPanel2 state;

  UpdateLayoutTask(ThumbStudyPanel holder2, ThumbnailPanel2 state2) {
    holder = holder2;
    state = state2;
  }

  @Override
  public void run() {
    final Color darkGray = Color.DARK_GRAY;
    final Color lightGray = Color.LIGHT_GRAY;
    holder.setBackground(darkGray);
    if (state.getDockSide() == 1) {
      holder.useHorizontalLayout();
    } else {
      holder.useVerticalLayout();
    }
  }
}
