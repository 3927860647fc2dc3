package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static condition-toggle handler with the owning panel.
 */
class ConditionToggleListener implements ActionListener {
   final HangingStepsPanel panel;

   ConditionToggleListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    HangingStepsPanel.onConditionToggled(panel, e);
   }
}
