/*
 * Forwards each action event from the component it is registered on to
 * KeyBindingsPanel.editScreenBinding.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenEditListener implements ActionListener {
   final KeyBindingsPanel panel;

   ScreenEditListener(KeyBindingsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.editScreenBinding(e);
   }
}
