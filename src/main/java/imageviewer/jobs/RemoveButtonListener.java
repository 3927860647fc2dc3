/*
 * Forwards clicks on a job panel's remove button to that panel's removeJob, which cancels the job.
 */
package imageviewer.jobs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveButtonListener implements ActionListener {
    RemoveButtonListener(JobProgressPanel panel) {
        this.panel = panel;
    }

    final JobProgressPanel panel;

    @Override
    public void actionPerformed(ActionEvent aE) {
        panel.removeJob(aE);
    }
}
