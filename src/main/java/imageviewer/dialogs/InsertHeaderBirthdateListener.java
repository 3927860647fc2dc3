/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertHeaderBirthdate method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertHeaderBirthdateListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertHeaderBirthdateListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertHeaderBirthdate(evt);}
}
