/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertFooterStudyDate method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterStudyDateListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterStudyDateListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterStudyDate(evt);}
}
