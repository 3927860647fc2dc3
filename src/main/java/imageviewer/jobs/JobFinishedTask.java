/*
 * On the event thread, finishes a job panel's display once a job reports it is done: the bar is
 * filled, final times are set, and the panel is hidden or stops listening.
 */
package imageviewer.jobs;

import imageviewer.ObservableWorker;
import elrono.util.StringReplacer;

class JobFinishedTask implements Runnable {
    JobFinishedTask(JobProgressPanel panel, ObservableWorker job, JobProgressPanel sourcePanel) {
        this.panel = panel;
        this.job = job;
        this.sourcePanel = sourcePanel;
    }

    final ObservableWorker job;

    final JobProgressPanel sourcePanel;

    final JobProgressPanel panel;

    @Override
    public void run() {
        // The bar and labels exist only after hidePanel has built the components, so an unbuilt
        // panel is left alone.
        if (panel.progressBar == null || panel.elapsedValue == null || panel.remainingValue == null) {
            return;
        }

        // Stop animating the progress bar
        if (panel.progressBar.isIndeterminate()) {
            // An indeterminate bar has no real range, so it is given 0 to 100 and set full.
            panel.progressBar.setIndeterminate(false);
            panel.progressBar.setMinimum(0);
            panel.progressBar.setMaximum(100);
            panel.progressBar.setValue(100);
        } else {
            panel.progressBar.setValue(panel.progressBar.getMaximum());
        }

        // Set the final time
        panel.elapsedValue.setText(StringReplacer.formatDuration(job.getStartTime()));
        panel.remainingValue.setText("00:00:00");

        // Hide the panel once the shown job has finished
        if (panel.job.isFinished()) {
            panel.setVisible(false);

            // Refresh the container
            panel.getParent().validate();
        } else {
            // Remove this panel as a listener
            panel.job.removeListener(sourcePanel);
        }
    }
}
