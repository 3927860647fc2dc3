/*
 * Button handler that inserts the [ACCNUMBER] tag at the caret of the panel's footer text field;
 * HeaderFooterPrinter replaces that tag with the accession number.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AccNumberAction implements ActionListener { final PrintSettingsPanel2 panel;
   AccNumberAction(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e)  { 
         panel.insertTextAtCaret(panel.footerTextField, "[ACCNUMBER]"); 
   } 
}
