package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static add-step handler with the owning panel.
 */
class AddStepListener implements ActionListener {
   final HangingStepsPanel panel;

   AddStepListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingStepsPanel.onAddStep(panel, e);
   }
}
