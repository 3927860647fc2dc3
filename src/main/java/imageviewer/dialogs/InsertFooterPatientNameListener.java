/*
 * Action listener that passes each button click, with its event, on to the owning print
 * preferences dialog's insertFooterPatientName method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterPatientNameListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterPatientNameListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterPatientName(evt);}
}
