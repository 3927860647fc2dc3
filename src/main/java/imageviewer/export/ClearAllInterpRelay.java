/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * clearAllInterp, so the dialog does the work.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllInterpRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ClearAllInterpRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.clearAllInterp(event);
    }
}
