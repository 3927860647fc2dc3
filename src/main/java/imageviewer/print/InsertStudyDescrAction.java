/*
 * On each action, inserts the placeholder [STUDYDESCR] at the caret of the owner's header text
 * field through insertTextAtCaret.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertStudyDescrAction implements ActionListener {
   final PrintSettingsPanel2 owner;

   InsertStudyDescrAction(PrintSettingsPanel2 panel) {
      this.owner = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.insertTextAtCaret(this.owner.headerTextField, "[STUDYDESCR]");
   }
}
