/*
 * Forwards every action event, unchanged, to the owning panel's onLoadSelected, so all loading
 * logic stays in the panel and the listener holds no state.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Loads the studies selected in the find panel when its load button is pressed.
 */
class ReportActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    ReportActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onLoadSelected(evt);
    }
}
