/*
 * Action listener that passes each click, event included, to the owning print preferences dialog's
 * confirmAndClose method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmCloseListener implements ActionListener{
    final PrintPreferencesDialog owner;
    ConfirmCloseListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.confirmAndClose(evt);}
}
