package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action event to the OK handler of the purge criteria dialog.
 */
class PurgeOkForwarder implements ActionListener {
    
    final PurgeCriteriaDialog dialog;
    
    PurgeOkForwarder(PurgeCriteriaDialog parent) {
        // Dialog reference fixed at construction and must be non-null.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the event unchanged to the dialog's OK handler.
        dialog.onOk(e);
    }
}
