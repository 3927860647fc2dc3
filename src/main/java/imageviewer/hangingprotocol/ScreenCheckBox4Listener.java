/*
 * Forwards each action event to HangingProtocolPanel2.onScreenCheckBox4Changed, using the panel
 * reference fixed at construction time.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenCheckBox4Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   ScreenCheckBox4Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onScreenCheckBox4Changed(e);
   }
}
