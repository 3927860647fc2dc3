/*
 * Forwards each action event to HangingProtocolPanel2.onViewSelectionChanged1, using the panel
 * reference fixed at construction time.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewSelectionChanged1Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   ViewSelectionChanged1Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onViewSelectionChanged1(e);
   }
}
