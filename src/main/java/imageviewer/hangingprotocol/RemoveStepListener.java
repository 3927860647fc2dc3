package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static remove-step handler with the owning panel.
 */
class RemoveStepListener implements ActionListener {
   final HangingStepsPanel panel;

   RemoveStepListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingStepsPanel.onRemoveStep(panel, e);
   }
}
