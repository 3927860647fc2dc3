/*
 * Forwards each action event it receives, unchanged, to deselectAllPatient on the
 * AnonymPrefsDialog given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllPatientForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    DeselectAllPatientForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.deselectAllPatient(event);
    }
}
