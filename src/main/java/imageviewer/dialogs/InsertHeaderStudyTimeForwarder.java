package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Internal class to forward the actionPerformed event to the method of the print preferences dialog.
 */
class InsertHeaderStudyTimeForwarder implements ActionListener {
    
    final PrintPreferencesDialog dialog;
    
    InsertHeaderStudyTimeForwarder(PrintPreferencesDialog parent) {
        // The dialog reference is set once; a null parent surfaces as an exception on the first
        // action.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the original event so the handler can still inspect its source.
        dialog.insertHeaderStudyTime(e);
    }
}
