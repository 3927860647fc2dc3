/*
 * Forwards each action event from the component it is registered on to the steps panel's
 * onRemoveAssociation handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAssociationListener implements ActionListener {
   final HangingStepsPanel panel;

   RemoveAssociationListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onRemoveAssociation(e);
   }
}
