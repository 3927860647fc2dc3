package imageviewer.export;

import elrono.progress.ProgressListener;

/** Reports the progress of one stage as part of the whole job,
 * counting 100 units per stage.
 */
class ExportJobProgressListener implements ProgressListener {
    final FileExporter job;
    final int index;

    ExportJobProgressListener(FileExporter job, int index) {
        this.job = job;
        this.index = index;
    }

    @Override
    public void progressStarted( Object source, int max, String message)  {
    }

    @Override
    public void progressChanged(Object source, int value, String message) {
        // Offsets by the stage index: stage 2 at 40 reports 240, so a job with n stages runs from
        // 0 to n*100.
        job.notifyProgress(index * 100 + value, job.stageName);
    }

    @Override
    public void progressFinished(Object source, String message) {
    }
}
