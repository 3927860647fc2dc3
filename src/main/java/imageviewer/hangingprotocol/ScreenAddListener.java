/*
 * Passes each action event to KeyBindingsPanel.addScreenBinding, using the panel given when this
 * listener is constructed.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenAddListener implements ActionListener {
   final KeyBindingsPanel panel;

   ScreenAddListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.addScreenBinding(e);
   }
}
