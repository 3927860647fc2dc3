package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning panel's remove-step handler.
 */
class RemoveStepListener implements ActionListener {
   final HangingStepsPanel panel;

   RemoveStepListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onRemoveStep(e);
   }
}
