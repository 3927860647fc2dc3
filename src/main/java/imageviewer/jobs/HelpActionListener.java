/*
 * ActionListener adapter for a PatientsStudiesPanel that holds no state of its own and passes each
 * event on without filtering it.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onAutoCopyChanged.
 */
class HelpActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    HelpActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onAutoCopyChanged(evt);
    }
}
