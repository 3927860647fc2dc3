/*
 * Keeps the header text in step with its document: every insertion, removal or attribute change
 * calls pushHeaderTextToModel and then pushHeaderTextToController on the owning panel. The order
 * is the same in all three callbacks, so the model is always updated before the controller on each
 * edit.
 */
package imageviewer.print;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OverlayTextChangeListener implements DocumentListener {
   final PrintSettingsPanel2 owner;

   OverlayTextChangeListener(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.pushHeaderTextToModel();
      this.owner.pushHeaderTextToController();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.pushHeaderTextToModel();
      this.owner.pushHeaderTextToController();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.pushHeaderTextToModel();
      this.owner.pushHeaderTextToController();
   }
}
