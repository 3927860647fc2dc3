/*
 * Hands action events to the owning PatientsStudiesPanel's openActionPerformed and keeps no state
 * of its own.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    OpenActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.openActionPerformed(evt);
    }
}
