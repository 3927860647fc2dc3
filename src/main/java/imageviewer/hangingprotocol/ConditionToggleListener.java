package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning panel's condition-toggle handler.
 */
class ConditionToggleListener implements ActionListener {
   final HangingStepsPanel panel;

   ConditionToggleListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void actionPerformed(ActionEvent e) {
    panel.onConditionToggled(e);
   }
}
