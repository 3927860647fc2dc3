/*
 * ActionListener adapter for a PatientsStudiesPanel; it adds no logic of its own, so behaviour
 * lives in the owner's handler.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onAnyDate.
 */
class PrevActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    PrevActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onAnyDate(evt);
    }
}
