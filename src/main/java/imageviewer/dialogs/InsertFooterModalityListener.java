/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertFooterModality method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterModalityListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterModalityListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterModality(evt);}
}
