/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's onApply,
 * so the dialog handles applying.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ApplyRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.onApply(event);
    }
}
