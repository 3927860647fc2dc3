/*
 * On each action, inserts the placeholder [PATIENTBIRTHDATE] at the caret of the owner's footer
 * text field, not the header, through insertTextAtCaret.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertPatientBirthDateSecondaryAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   InsertPatientBirthDateSecondaryAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.insertTextAtCaret(this.owner.footerTextField, "[PATIENTBIRTHDATE]");
   }
}
