/*
 * Routes action events to the owning panel's onDeleteFilter handler, passing the event object on
 * unchanged.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    RefreshActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onDeleteFilter(evt);
    }
}
