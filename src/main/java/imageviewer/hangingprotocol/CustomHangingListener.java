/*
 * Routes each action event to the static HangingViewDialog.onCustomHangingChanged, passing the
 * dialog supplied at construction as its first argument.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CustomHangingListener implements ActionListener {
   final HangingViewDialog dialog;

   CustomHangingListener(HangingViewDialog aDialog) {
      super();
      dialog = aDialog;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingViewDialog.onCustomHangingChanged(dialog, e);
   }
}
