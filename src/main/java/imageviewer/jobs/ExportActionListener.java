/*
 * ActionListener adapter for a PatientsStudiesPanel that holds no state and adds no checks, so all
 * behaviour lives in the owner's handler.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onLoadFreshCopy.
 */
class ExportActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ExportActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onLoadFreshCopy(evt);
    }
}
