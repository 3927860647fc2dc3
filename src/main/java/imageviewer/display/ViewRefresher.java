/*
 * Action listener that repaints its image panel immediately each time it fires, ignoring the event
 * itself.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewRefresher
  implements ActionListener
{

  final ImagePanel panel;

  @Override
  public void actionPerformed(ActionEvent event) {
    panel.repaintImmediately();
  }

  ViewRefresher(ImagePanel panel) {
    this.panel = panel;
  }
}
