/*
 * Forwards every mouse click, whatever its click count, to KeyBindingsPanel.onViewerTableClick.
 */
package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ViewerTableMouseListener extends MouseAdapter {
   final KeyBindingsPanel panel;

   ViewerTableMouseListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void mouseClicked(MouseEvent e) {
    panel.onViewerTableClick(e);
   }
}
