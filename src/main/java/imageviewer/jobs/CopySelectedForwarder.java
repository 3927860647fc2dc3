package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the panel's onMoveUp.
 */
class CopySelectedForwarder implements ActionListener {
    CopySelectedForwarder(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        outer.onMoveUp(aEvent);
    }
}
