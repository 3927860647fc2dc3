package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the dialog's single handleAction method.
 */
class AssociatedActionListener implements ActionListener {
   final AssociatedActionDialog dialog;

   AssociatedActionListener(AssociatedActionDialog aDialog) {
      super();
      dialog = aDialog;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    dialog.handleAction(e);
   }
}
