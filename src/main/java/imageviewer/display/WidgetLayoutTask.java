/*
 * Sizes the panel's info widget and places it inside the view, and is queued on the event thread
 * by the panel's scheduleLayout after resizes, moves, scrolls and alignment changes.
 */
package imageviewer.display;

import java.awt.Dimension;

import javax.swing.SwingConstants;

class WidgetLayoutTask implements Runnable {

  final ImageDisplayPanelStd panel;

  WidgetLayoutTask(ImageDisplayPanelStd panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    // Determine the orientation of the slider and its location
    if (panel.infoWidget != null) {
      // The widget is a square with sides at 40% of the view height, so a 500-pixel-high view
      // gives a 200-pixel square.
      int VIEW_INFO_WIDGET_SIZE = (int) (panel.getViewHeight() * 0.4);
      panel.infoWidget.setPreferredSize(new Dimension(VIEW_INFO_WIDGET_SIZE, VIEW_INFO_WIDGET_SIZE));
      panel.infoWidget.setSize(new Dimension(VIEW_INFO_WIDGET_SIZE, VIEW_INFO_WIDGET_SIZE));
      // Alignments other than 1 and 2 put a vertical widget 15 pixels in from the right edge,
      // while 1 and 2 put a horizontal one 15 pixels in from the left edge.
      if ((panel.horizontalAlign != 1) && (panel.horizontalAlign != 2)) {
        panel.infoWidget.setOrientation(SwingConstants.VERTICAL);
        int x = (int) (panel.getViewX() + panel.getViewWidth() - VIEW_INFO_WIDGET_SIZE - 15.0);
        // This reads the height set just above, so the widget is centred vertically in the view.
        int y = (int) (panel.getViewY() + (panel.getViewHeight() - panel.infoWidget.getHeight()) / 2.0);
        panel.infoWidget.setLocation(x, y);
      } else {
        panel.infoWidget.setOrientation(SwingConstants.HORIZONTAL);
        int x = (int) (panel.getViewX()) + 15;
        int y = (int) (panel.getViewY() + (panel.getViewHeight() - panel.infoWidget.getHeight()) / 2.0);
        panel.infoWidget.setLocation(x, y);
      }
    }
  }
}
