/*
 * Button handler that inserts the [STUDYUID] tag at the caret of the panel's footer text field;
 * HeaderFooterPrinter replaces that tag with the study instance UID.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StudyUidAction implements ActionListener { final PrintSettingsPanel2 panel;
   StudyUidAction(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void actionPerformed(ActionEvent e)  { 
       panel.insertTextAtCaret(panel.footerTextField, "[STUDYUID]"); 
   } 
}
