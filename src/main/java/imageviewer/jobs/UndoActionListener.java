/*
 * ActionListener adapter for a PatientsStudiesPanel; it keeps only the owner reference and passes
 * events on as is.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onLoadWorklist.
 */
class UndoActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    UndoActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onLoadWorklist(evt);
    }
}
