package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the screen radio button's action to the dialog's onScreenLevel.
 */
class AssociatedActionListener implements ActionListener {
   final AssociatedActionDialog dialog;

   AssociatedActionListener(AssociatedActionDialog aDialog) {
      super();
      dialog = aDialog;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    dialog.onScreenLevel(e);
   }
}
