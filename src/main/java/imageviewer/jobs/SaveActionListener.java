/*
 * ActionListener adapter for a PatientsStudiesPanel; it keeps no state and passes each event to
 * the owner as is.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onSaveFilter.
 */
class SaveActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    SaveActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onSaveFilter(evt);
    }
}
