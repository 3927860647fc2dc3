/*
 * On each action, inserts the placeholder [PATIENTID] at the caret of the owner's footer text
 * field, not the header, through insertTextAtCaret.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertPatientIdSecondaryAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   InsertPatientIdSecondaryAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.insertTextAtCaret(this.owner.footerTextField, "[PATIENTID]");
   }
}
