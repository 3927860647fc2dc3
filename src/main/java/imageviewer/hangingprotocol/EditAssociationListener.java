/*
 * Forwards each action event from the component it is registered on to the steps panel's
 * onEditAssociation handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditAssociationListener implements ActionListener {
   final HangingStepsPanel panel;

   EditAssociationListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onEditAssociation(e);
   }
}
