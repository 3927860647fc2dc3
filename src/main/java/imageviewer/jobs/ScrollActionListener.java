/*
 * ActionListener adapter for a PatientsStudiesPanel that adds no logic of its own and passes each
 * event to the owner.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onLastMonth.
 */
class ScrollActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ScrollActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onLastMonth(evt);
    }
}
