/*
 * Forwards each action event it receives, unchanged, to selectAllPatient on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllPatientForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    SelectAllPatientForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.selectAllPatient(event);
    }
}
