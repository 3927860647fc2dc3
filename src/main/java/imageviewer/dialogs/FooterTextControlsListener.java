/*
 * Action listener that passes each action event unchanged to the owning print preferences dialog's
 * updateFooterTextControls method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FooterTextControlsListener implements ActionListener{
    final PrintPreferencesDialog owner;
    FooterTextControlsListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.updateFooterTextControls(evt);}
}
