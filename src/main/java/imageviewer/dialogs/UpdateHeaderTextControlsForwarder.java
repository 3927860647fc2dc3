package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Internal class to forward the actionPerformed event to the method of the print preferences dialog.
 */
class UpdateHeaderTextControlsForwarder implements ActionListener {
    
    final PrintPreferencesDialog dialog;
    
    UpdateHeaderTextControlsForwarder(PrintPreferencesDialog parent) {
        // The dialog reference is fixed here and must be non-null, or every forwarded action
        // throws.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the event through unchanged, so the dialog's handler sees the original source and
        // command.
        dialog.updateHeaderTextControls(e);
    }
}
