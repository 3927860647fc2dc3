/*
 * Applies a precomputed preferred size to a thumbnail panel and repaints it;
 * ThumbnailPanel.drawTopLeft queues it through GUIUtil.runOnEventThread.
 */
package imageviewer.thumbnail;

import java.awt.Dimension;

class ResizeThumbnailTask implements Runnable {
  final Dimension size;
  final ThumbnailPanel panel;
  
  ResizeThumbnailTask(ThumbnailPanel panel, Dimension size) {
    this.panel = panel;
    this.size = size;
  }
  
  @Override
  public void run() {
    this.panel.setPreferredSize(this.size);
    this.panel.repaint();
  }
}
