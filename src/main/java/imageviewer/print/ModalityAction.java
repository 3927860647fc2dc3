/*
 * Button handler that inserts the [MODALITY] tag at the caret of the panel's footer text field;
 * HeaderFooterPrinter replaces that tag with the modality.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModalityAction implements ActionListener { final PrintSettingsPanel2 panel;
   ModalityAction(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e)  { 
        panel.insertTextAtCaret(panel.footerTextField, "[MODALITY]"); 
   } 
}
