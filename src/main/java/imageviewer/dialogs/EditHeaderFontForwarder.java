package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Internal class to forward the actionPerformed event to the method of the print preferences dialog.
 */
class EditHeaderFontForwarder implements ActionListener {
    
    final PrintPreferencesDialog dialog;
    
    EditHeaderFontForwarder(PrintPreferencesDialog parent) {
        // Holds the dialog for the listener's lifetime; a null parent fails only when the action
        // fires.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.editHeaderFont(e);
    }
}
