/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's browseFooterImage method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFooterImageListener implements ActionListener{
    final PrintPreferencesDialog owner;
    BrowseFooterImageListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.browseFooterImage(evt);}
}
