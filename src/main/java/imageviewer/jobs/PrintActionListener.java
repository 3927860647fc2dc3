/*
 * Stateless ActionListener adapter that lets a PatientsStudiesPanel handler be attached to a
 * control and passes the event on unchanged.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onAddTopLevelToQueue.
 */
class PrintActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    PrintActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onAddTopLevelToQueue(evt);
    }
}
