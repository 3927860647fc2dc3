/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertHeaderModality method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertHeaderModalityListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertHeaderModalityListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertHeaderModality(evt);}
}
