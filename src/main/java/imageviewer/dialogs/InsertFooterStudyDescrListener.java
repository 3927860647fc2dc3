/*
 * Action listener that passes each button click, with its event, on to the owning print
 * preferences dialog's insertFooterStudyDescr method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterStudyDescrListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterStudyDescrListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterStudyDescr(evt);}
}
