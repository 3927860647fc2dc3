/*
 * Stateless ActionListener adapter for a PatientsStudiesPanel that adds no checks before handing
 * the event to the owner.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onToday.
 */
class ToggleActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ToggleActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onToday(evt);
    }
}
