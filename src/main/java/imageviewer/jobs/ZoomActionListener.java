/*
 * Thin ActionListener adapter for a PatientsStudiesPanel that holds no state and adds no logic
 * before calling the owner.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onClearWorklist.
 */
class ZoomActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ZoomActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onClearWorklist(evt);
    }
}
