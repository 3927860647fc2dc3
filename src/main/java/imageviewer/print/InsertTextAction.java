package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertTextAction implements ActionListener {
   final String text;
   final PrintSettingsPanel2 owner;

   InsertTextAction(PrintSettingsPanel2 panel, String string) {
      this.owner = panel;
      this.text = string;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Hands the fixed text to the controller instead of inserting it at a text field's caret.
      this.owner.controller.insertText(this.text);
   }
}
