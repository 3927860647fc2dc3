/*
 * Passes the owning panel and each action event to the static
 * PrintSettingsPanel2.forwardActionEvent, which does the handling.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayToggleAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   OverlayToggleAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      PrintSettingsPanel2.forwardActionEvent(this.owner, event);
   }
}
