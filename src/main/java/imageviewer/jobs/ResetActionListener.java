/*
 * ActionListener adapter for a PatientsStudiesPanel; it holds only the owner reference and passes
 * each event on unchanged.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onDateGroupReset.
 */
class ResetActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ResetActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onDateGroupReset(evt);
    }
}
