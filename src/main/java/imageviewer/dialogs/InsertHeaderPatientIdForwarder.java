package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Internal class to forward the actionPerformed event to the method of the print preferences dialog.
 */
class InsertHeaderPatientIdForwarder implements ActionListener {
    
    final PrintPreferencesDialog dialog;
    
    InsertHeaderPatientIdForwarder(PrintPreferencesDialog parent) {
        // The dialog reference is set once; a null parent surfaces as an exception on the first
        // action.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the original event so the handler can still inspect its source.
        dialog.insertHeaderPatientId(e);
    }
}
