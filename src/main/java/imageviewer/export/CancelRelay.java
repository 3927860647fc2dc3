/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's onCancel,
 * so the dialog handles cancelling.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelRelay implements ActionListener {

    final AnonymPrefsDialog host;

    CancelRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.onCancel(event);
    }

}
