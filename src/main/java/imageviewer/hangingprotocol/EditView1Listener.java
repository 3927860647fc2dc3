package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static edit handler with the owning panel.
 */
class EditView1Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   EditView1Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingProtocolPanel2.onEditView1(panel, e);
   }
}
