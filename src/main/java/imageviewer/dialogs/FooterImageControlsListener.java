/*
 * Action listener that passes each action event unchanged to the owning print preferences dialog's
 * updateFooterImageControls method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FooterImageControlsListener implements ActionListener{
    final PrintPreferencesDialog owner;
    FooterImageControlsListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.updateFooterImageControls(evt);}
}
