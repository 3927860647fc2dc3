/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * clearAllPatient, so the dialog does the actual clearing.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllPatientRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ClearAllPatientRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.clearAllPatient(event);
    }
}
