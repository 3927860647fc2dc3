/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertFooterPatientId method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterPatientIdListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterPatientIdListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterPatientId(evt);}
}
