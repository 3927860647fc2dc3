/*
 * Action listener that passes each click, event included, to the owning print preferences dialog's
 * cancelAndClose method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelCloseListener implements ActionListener{
    final PrintPreferencesDialog owner;
    CancelCloseListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.cancelAndClose(evt);}
}
