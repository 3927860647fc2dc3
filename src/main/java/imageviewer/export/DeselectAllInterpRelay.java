/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * deselectAllInterp, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllInterpRelay implements ActionListener {

    final AnonymPrefsDialog host;

    DeselectAllInterpRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.deselectAllInterp(event);
    }
}
