package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event to the Cancel handler of the purge criteria dialog.
 */
class PurgeCancelForwarder implements ActionListener {
    
    final PurgeCriteriaDialog dialog;
    
    PurgeCancelForwarder(PurgeCriteriaDialog parent) {
        // Dialog reference fixed at construction and must be non-null.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the event unchanged to the dialog's Cancel handler.
        dialog.onCancel(e);
    }
}
