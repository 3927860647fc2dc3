/*
 * Matches a thumbnail's border to its selected flag: a 2-pixel yellow line border when selected
 * and no border otherwise, then repaints. ThumbnailPanel.setSelected queues it only when the flag
 * changes.
 */
package imageviewer.thumbnail;

import java.awt.Color;

import javax.swing.border.LineBorder;

class SelectionBorderTask implements Runnable {
  final ThumbnailPanel panel;
  
  SelectionBorderTask(ThumbnailPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void run() {
    if (this.panel.selected) {
      final LineBorder viewBorder = new LineBorder(Color.YELLOW, 2);
      this.panel.setBorder(viewBorder);
    } else {
      this.panel.setBorder(null);
    }
    this.panel.repaint();
  }
}
