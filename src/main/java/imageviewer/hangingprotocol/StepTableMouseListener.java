/*
 * Forwards every mouse click, whatever its click count, to the steps panel's
 * onStepTableDoubleClick handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StepTableMouseListener extends MouseAdapter {
   final HangingStepsPanel panel;

   StepTableMouseListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

@Override
   public void mouseClicked(MouseEvent e) {
    panel.onStepTableDoubleClick(e);
   }
}
