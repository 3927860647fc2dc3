/*
 * On the event thread, shows a job panel when its job starts and sets up the progress bar, using
 * the job name as the bar text.
 */
package imageviewer.jobs;

class ShowProgressTask implements Runnable {
    ShowProgressTask(JobProgressPanel panel, int value) {
        this.panel = panel;
        this.value = value;
    }

    final JobProgressPanel panel;

    final int value;

    @Override
    public void run() {
        // Skips panels whose components hidePanel has not yet built.
        if (panel.progressBar == null || panel.elapsedValue == null || panel.remainingValue == null) {
            return;
        }

        // Make the panel visible
        panel.setVisible(true);

        // Refresh the container
        panel.getParent().validate();

        // Set up the progress bar
        panel.progressBar.setStringPainted(true);
        panel.progressBar.setString(this.panel.job.getName());

        // Check if the progress is indeterminate (marked by 999999999)
        if (value != 999999999) {
            // A known maximum gives a determinate bar from 0 to that value, with remaining time
            // unknown until progress arrives.
            panel.progressBar.setIndeterminate(false);
            panel.progressBar.setMinimum(0);
            panel.progressBar.setMaximum(value);
            panel.progressBar.setValue(0);
            panel.elapsedValue.setText("00:00:00");
            panel.remainingValue.setText("?");
        } else {
            panel.progressBar.setIndeterminate(true);
        }
    }
}
