/*
 * Forwards every item state change, whether selection or deselection, to the owning
 * PrintSettingsPanel2's onFooterFontChanged.
 */
package imageviewer.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OverlayItemStateListener implements ItemListener {
   final PrintSettingsPanel2 owner;

   OverlayItemStateListener(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.owner.onFooterFontChanged(event);
   }
}
