/*
 * Stateless ActionListener adapter for a PatientsStudiesPanel that adds no checks before handing
 * the event to the owner.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onDateGroupCleared.
 */
class RotateActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    RotateActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onDateGroupCleared(evt);
    }
}
