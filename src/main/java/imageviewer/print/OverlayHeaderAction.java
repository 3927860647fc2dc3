/*
 * Forwards every action event unchanged to the owning PrintSettingsPanel2's onFooterImageToggled,
 * so the panel keeps all the handling.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayHeaderAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   OverlayHeaderAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.onFooterImageToggled(event);
   }
}
