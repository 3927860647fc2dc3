/*
 * Forwards each mouse click on the screen table to KeyBindingsPanel.onScreenTableClick as it
 * arrives; every other mouse event keeps MouseAdapter's empty handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends every click on the screen table to the panel, which filters for double clicks.
 */
class ScreenTableMouseListener extends MouseAdapter {
   final KeyBindingsPanel panel;

   ScreenTableMouseListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void mouseClicked(MouseEvent e) {
    panel.onScreenTableClick(e);
   }
}
