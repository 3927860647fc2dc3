/*
 * Action listener that passes each click, event included, to the owning print preferences dialog's
 * editFooterFont method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditFooterFontListener implements ActionListener{
    final PrintPreferencesDialog owner;
    EditFooterFontListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.editFooterFont(evt);}
}
