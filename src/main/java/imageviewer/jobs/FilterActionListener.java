/*
 * Stateless ActionListener adapter that lets a PatientsStudiesPanel handler be wired to a button
 * or menu item, passing the event on as is.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the owner's onDateGroupReset.
 */
class FilterActionListener implements ActionListener {
    final PatientsStudiesPanel owner;

    FilterActionListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onDateGroupReset(e);
    }
}
