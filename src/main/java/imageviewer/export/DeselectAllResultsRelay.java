/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * deselectAllResults, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllResultsRelay implements ActionListener {

    final AnonymPrefsDialog host;

    DeselectAllResultsRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.deselectAllResults(event);
    }
}
