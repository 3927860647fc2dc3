/*
 * Forwards each action event from its component to the steps panel's onDuplicateStep handler,
 * using the panel given at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateStepListener implements ActionListener {
   final HangingStepsPanel panel;

   DuplicateStepListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onDuplicateStep(e);
   }
}
