/*
 * Forwards every action event to the steps panel's onConditionChanged handler, using the panel
 * fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionChangedListener implements ActionListener {
   final HangingStepsPanel panel;

   ConditionChangedListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onConditionChanged(e);
   }
}
