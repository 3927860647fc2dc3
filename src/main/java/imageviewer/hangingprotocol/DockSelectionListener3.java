/*
 * Forwards action events to HangingProtocolPanel2.onDockSelectionChanged, the handler that the
 * other numbered dock selection listeners also call.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DockSelectionListener3 implements ActionListener {
   final HangingProtocolPanel2 panel;

   DockSelectionListener3(HangingProtocolPanel2 aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onDockSelectionChanged(e);
   }
}
