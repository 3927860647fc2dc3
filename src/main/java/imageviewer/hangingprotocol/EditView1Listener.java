package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning panel's edit handler of the first view row.
 */
class EditView1Listener implements ActionListener {
   final HangingProtocolPanel2 panel;

   EditView1Listener(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.editButton1ActionPerformed(e);
   }
}
