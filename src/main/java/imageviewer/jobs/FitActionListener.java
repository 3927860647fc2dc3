/*
 * Thin ActionListener adapter for a PatientsStudiesPanel; it keeps only the owner reference and
 * adds no logic before the call.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onFilterSelected.
 */
class FitActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    FitActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onFilterSelected(evt);
    }
}
