/*
 * ChangeListener adapter for a PatientsStudiesPanel that keeps no state and passes each change
 * event on unchanged.
 */
package imageviewer.jobs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Passes tab change events to the owner's onRootTabChanged.
 */
class TabChangeListener implements ChangeListener {
    final PatientsStudiesPanel owner;

    TabChangeListener(PatientsStudiesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(final ChangeEvent evt) {
        owner.onRootTabChanged(evt);
    }
}
