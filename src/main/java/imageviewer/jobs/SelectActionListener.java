/*
 * Stateless ActionListener adapter for a PatientsStudiesPanel; it keeps only the owner reference
 * and passes the event on unchanged.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onLastWeek.
 */
class SelectActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    SelectActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onLastWeek(evt);
    }
}
