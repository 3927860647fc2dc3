package imageviewer.jobs;

import imageviewer.ObservableWorker;
import elrono.util.StringReplacer;

/**
 * ProgressUpdater is a simple class used to update a JobProgressPanel when a subsequent progress update has been received.
 */
public class ProgressUpdater implements Runnable {
    public ProgressUpdater(JobProgressPanel newData) {
        data = newData;
    }

    /**
     * These fields are overwritten on every event, so a run shows the latest values set, not the
     * ones current when it was queued.
     */
    private int progressValue;

    private String text;

    private ObservableWorker job;

    final JobProgressPanel data;

    public void setJob(ObservableWorker job) {
        this.job = job;
    }

    /**
     * Sets the new value for the progress indicator.
     *
     * @param aProgressValue the aProgressValue to set.
     */
    public void setProgressValue(final int aProgressValue) {
        progressValue = aProgressValue;
    }

    /**
     * Sets the new text value for the progress indicator.
     *
     * @param newText the text value to set.
     */
    public void setText(final String newText) {
        text = newText;
    }

    /**
     * Called when a progress update message is delivered.
     */
    @Override
    public void run() {
        // Updates arriving before hidePanel built the components are ignored.
        if (data.progressBar == null || data.elapsedValue == null || data.remainingValue == null) {
            return;
        }

        // 999999999 marks an indeterminate progress value
        if (data.job.getProgress() == 999999999
                || progressValue == 999999999) {
            // Either the panel job's progress or the reported value being the marker switches to
            // indeterminate; then only the elapsed time is filled.
            if (!data.progressBar.isIndeterminate()) {
                data.progressBar.setIndeterminate(true);
            }
            // Elapsed time uses the updater's job, set from the event source, while the marker
            // checks use the panel's job.
            data.elapsedValue.setText(StringReplacer.formatDuration(job.getStartTime()));
            data.remainingValue.setText("?");
        } else {
            if (data.progressBar.isIndeterminate()) {
                data.progressBar.setIndeterminate(false);
            }
            // The panel job's getProgress value becomes the maximum and progressValue the
            // position; for example 50 against 200 fills a quarter.
            if (data.job.getProgress() != data.progressBar.getMaximum()) {
                data.progressBar.setMaximum(data.job.getProgress());
            }
            data.progressBar.setValue(progressValue);
            data.elapsedValue.setText(StringReplacer.formatDuration(job.getStartTime()));
            // The remaining label is filled from the job's getElapsedTime value.
            data.remainingValue.setText(StringReplacer.formatDuration(job.getElapsedTime()));
        }
    }
}
