/*
 * Adapter that lets a PatientsStudiesPanel handler be registered where an ActionListener is
 * expected, passing the event on unchanged.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onBirthDatesCleared.
 */
class CloseActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    CloseActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onBirthDatesCleared(evt);
    }
}
