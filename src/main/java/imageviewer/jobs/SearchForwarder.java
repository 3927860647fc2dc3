/*
 * Runs the panel's search for every action event it receives; the event itself is not passed on.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchForwarder implements ActionListener {
    final PatientsStudiesPanel outer;

    SearchForwarder(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        outer.search();
    }
}
