/*
 * Forwards each action event from the component it is registered on to the steps panel's
 * onAddAssociation handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddAssociationListener implements ActionListener {
   final HangingStepsPanel panel;

   AddAssociationListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onAddAssociation(e);
   }
}
