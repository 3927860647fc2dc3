/*
 * On an action, loads the owner's current patient selection with both flags set, then lets the
 * owner close itself if auto-close applies.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ReloadActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.patientHandler.loadSelection(true, true);
        owner.closeIfAutoClose();
    }
}
