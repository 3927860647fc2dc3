/*
 * Forwards each action event to HangingProtocolPanel2.onScreenCheckBox3Changed, using the panel
 * reference fixed at construction time.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScreenCheckBox3Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   ScreenCheckBox3Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onScreenCheckBox3Changed(e);
   }
}
