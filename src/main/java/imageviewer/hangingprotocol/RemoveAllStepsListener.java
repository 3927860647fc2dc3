package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static remove-all handler with the owning panel.
 */
class RemoveAllStepsListener implements ActionListener {
   final HangingStepsPanel panel;

   RemoveAllStepsListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingStepsPanel.onRemoveAllSteps(panel, e);
   }
}
