/*
 * Keeps the footer text in step with its document: every insertion, removal or attribute change
 * calls pushFooterTextToModel and then pushFooterTextToController on the owning panel. The order
 * is the same in all three callbacks, so the model is always updated before the controller on each
 * edit.
 */
package imageviewer.print;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OverlayTextChangeListenerAlt implements DocumentListener {
   final PrintSettingsPanel2 owner;

   OverlayTextChangeListenerAlt(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.pushFooterTextToModel();
      this.owner.pushFooterTextToController();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.pushFooterTextToModel();
      this.owner.pushFooterTextToController();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.pushFooterTextToModel();
      this.owner.pushFooterTextToController();
   }
}
