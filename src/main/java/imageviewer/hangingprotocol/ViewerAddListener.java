/*
 * Relays action events to the associated action dialog's onCancel method, passing the event
 * through; the dialog is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerAddListener implements ActionListener {
    final AssociatedActionDialog dialog;

    ViewerAddListener(AssociatedActionDialog dialog_) {
        this.dialog = dialog_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.dialog.onCancel(evt);
    }
}
