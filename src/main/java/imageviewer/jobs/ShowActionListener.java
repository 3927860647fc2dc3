/*
 * ActionListener adapter for a PatientsStudiesPanel that holds no state, so all behaviour lives in
 * the owner's handler.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onAutoRefreshChanged.
 */
class ShowActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ShowActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onAutoRefreshChanged(evt);
    }
}
