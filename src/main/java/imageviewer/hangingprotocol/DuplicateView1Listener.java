/*
 * Passes each action event to HangingProtocolPanel2.onDuplicateView1, using the panel reference
 * that is fixed when the listener is built.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateView1Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   DuplicateView1Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onDuplicateView1(e);
   }
}
