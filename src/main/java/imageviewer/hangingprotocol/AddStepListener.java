package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning panel's add-step handler.
 */
class AddStepListener implements ActionListener {
   final HangingStepsPanel panel;

   AddStepListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onAddStep(e);
   }
}
