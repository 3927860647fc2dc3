package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning panel's remove-all handler.
 */
class RemoveAllStepsListener implements ActionListener {
   final HangingStepsPanel panel;

   RemoveAllStepsListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onRemoveAllSteps(e);
   }
}
