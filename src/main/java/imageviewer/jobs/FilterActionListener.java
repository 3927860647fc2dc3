package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's filterActionPerformed.
 */
class FilterActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    FilterActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onDateGroupCleared(e);
    }
}
