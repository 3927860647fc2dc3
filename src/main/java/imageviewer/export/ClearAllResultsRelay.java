/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * clearAllResults, so the dialog does the actual clearing.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllResultsRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ClearAllResultsRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.clearAllResults(event);
    }
}
