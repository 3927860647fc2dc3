/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's browseHeaderImage method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseHeaderImageListener implements ActionListener{
    final PrintPreferencesDialog owner;
    BrowseHeaderImageListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.browseHeaderImage(evt);}
}
