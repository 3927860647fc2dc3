/*
 * Keeps the footer height in step with its document: every insertion, removal or attribute change
 * calls pushFooterHeightToModel and then pushFooterHeightToController on the owning panel. The
 * order is the same in all three callbacks, so the model is always updated before the controller
 * on each keystroke.
 */
package imageviewer.print;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PatientInfoChangeListenerAlt implements DocumentListener {
   final PrintSettingsPanel2 owner;

   PatientInfoChangeListenerAlt(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.pushFooterHeightToModel();
      this.owner.pushFooterHeightToController();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.pushFooterHeightToModel();
      this.owner.pushFooterHeightToController();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.pushFooterHeightToModel();
      this.owner.pushFooterHeightToController();
   }
}
