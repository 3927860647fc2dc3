/*
 * Applies a tooltip text and preferred size, both computed under lock by ThumbnailPanel.refresh,
 * to the panel; unlike ResizeThumbnailTask it does not repaint.
 */
package imageviewer.thumbnail;

import java.awt.Dimension;

class ThumbnailTooltipTask implements Runnable {
  final String tooltip;
  final Dimension size;
  final ThumbnailPanel panel;
  
  ThumbnailTooltipTask(ThumbnailPanel panel, String tooltip, Dimension size) {
    this.panel = panel;
    this.tooltip = tooltip;
    this.size = size;
  }
  
  @Override
  public void run() {
      this.panel.setToolTipText(this.tooltip);
      this.panel.setPreferredSize(this.size);
  }
}
