package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the panel's onPrefetchChanged.
 */
class PrintForwarder implements ActionListener {
    PrintForwarder(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        outer.onPrefetchChanged(aEvent);
    }
}
