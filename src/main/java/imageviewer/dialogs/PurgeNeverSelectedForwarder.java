package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event to the "never" selection handler of the purge criteria dialog.
 */
class PurgeNeverSelectedForwarder implements ActionListener {
    
    final PurgeCriteriaDialog dialog;
    
    PurgeNeverSelectedForwarder(PurgeCriteriaDialog parent) {
        // Dialog reference fixed at construction and must be non-null.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the event unchanged to the dialog's "never" handler.
        dialog.onNeverSelected(e);
    }
}
