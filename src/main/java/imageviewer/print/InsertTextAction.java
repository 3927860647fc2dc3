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
      // The chosen printer's name becomes the job name, which selects the printer when printing.
      this.owner.controller.setJobName(this.text);
   }
}
