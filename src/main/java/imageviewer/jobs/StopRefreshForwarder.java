/*
 * Passes each action event unchanged to the panel's onStopRefresh, so a plain listener can call
 * that panel method.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopRefreshForwarder implements ActionListener {
    StopRefreshForwarder(PatientsStudiesPanel panel) {
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        outer.onStopRefresh(aEvent);
    }
}
