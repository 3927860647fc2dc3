/*
 * Forwards each action event to HangingProtocolPanel2.onDockSelectionChanged, the same handler
 * that the other numbered dock selection listeners call.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DockSelectionListener1 implements ActionListener {
   final HangingProtocolPanel2 panel;

   DockSelectionListener1(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onDockSelectionChanged(e);
   }
}
