/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * selectAllInterp, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllInterpRelay implements ActionListener {

    final AnonymPrefsDialog host;

    SelectAllInterpRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.selectAllInterp(event);
    }

}
