/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.removeScreenBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenRemoveListener implements ActionListener {
   final KeyBindingsPanel panel;

   ScreenRemoveListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.removeScreenBinding(e);
   }
}
