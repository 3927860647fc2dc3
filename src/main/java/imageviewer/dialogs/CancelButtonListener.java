/*
 * Forwards Cancel button clicks to the dialog's onCancel, which records -1 as the selection and
 * disposes the dialog.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final SlabParametersDialog dialog;

    CancelButtonListener(SlabParametersDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onCancel(e);
    }
}
