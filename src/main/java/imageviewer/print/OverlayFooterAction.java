/*
 * Forwards every action event unchanged to the owning PrintSettingsPanel2's onFooterTextToggled,
 * so the panel keeps all the handling.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayFooterAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   OverlayFooterAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.onFooterTextToggled(event);
   }
}
