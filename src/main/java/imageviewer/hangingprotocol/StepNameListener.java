/*
 * Forwards each action event to the steps panel's onStepNameChanged handler, using the panel fixed
 * at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepNameListener implements ActionListener {
   final HangingStepsPanel panel;

   StepNameListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onStepNameChanged(e);
   }
}
