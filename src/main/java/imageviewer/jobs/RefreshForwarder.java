package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the panel's onRemoveSelected.
 */
class RefreshForwarder implements ActionListener {
    RefreshForwarder(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        outer.onRemoveSelected(aEvent);
    }
}
