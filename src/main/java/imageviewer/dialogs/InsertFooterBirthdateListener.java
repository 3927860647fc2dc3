/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertFooterBirthdate method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterBirthdateListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterBirthdateListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterBirthdate(evt);}
}
