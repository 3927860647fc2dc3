/*
 * Forwards every item state change, whether selection or deselection, to the owning
 * PrintSettingsPanel2's onFooterColorChanged.
 */
package imageviewer.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OverlayItemStateListenerAlt implements ItemListener {
   final PrintSettingsPanel2 owner;

   OverlayItemStateListenerAlt(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.owner.onFooterColorChanged(event);
   }
}
