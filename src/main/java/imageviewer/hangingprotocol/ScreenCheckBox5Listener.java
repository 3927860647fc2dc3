/*
 * Forwards each action event to HangingProtocolPanel2.onScreenCheckBox5Changed, using the panel
 * reference fixed at construction time.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenCheckBox5Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   ScreenCheckBox5Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onScreenCheckBox5Changed(e);
   }
}
