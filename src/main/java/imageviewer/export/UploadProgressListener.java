/*
 * Tracks the upload progress of one dataset and reports the job-wide total. Each callback stores
 * this dataset's progress on the dataset itself, then adds up the stored progress of every dataset
 * in the job's export queue under its lock, and sends that sum with the stage name to the job.
 * With three queued datasets at 100, 100 and 40, the job is notified with 240.
 */
package imageviewer.export;

import elrono.dataset.DataSet;
import elrono.progress.ProgressListener;

class UploadProgressListener  implements ProgressListener {
    final DataSet cur;
    final SharedStudyUploadTask task;

    UploadProgressListener( SharedStudyUploadTask task, DataSet cur )  {
        this.task = task;
        this.cur = cur;
    }

    @Override
    public void progressStarted( Object source, int max, String message )   {
        // A start only resets this dataset; the job is not notified until the first change or the
        // finish.
        cur.setParseProgress(0);
    }

    @Override
    public void progressChanged(Object source, int value, String message) {
        cur.setParseProgress(value);
        int sum = 0;
        synchronized( task.job.exportQueue ) {
            for (int i = 0;i < task.job.exportQueue.size(); i++) {
                sum += ((DataSet)task.job.exportQueue.get(i)).getParseProgress();
            }
        }
        task.job.notifyProgress(sum, task.job.stageName);
    }

    @Override
    public void progressFinished(Object source, String message) {
        // Finishing forces this dataset to 100, so a finished upload counts in full even if its
        // last progress value was below that.
        cur.setParseProgress(100);
        int sum = 0;
        synchronized( task.job.exportQueue ) {
            for (int i = 0;i < task.job.exportQueue.size(); i++) {
                sum += ((DataSet)task.job.exportQueue.get(i)).getParseProgress();
            }
        }
        task.job.notifyProgress(sum, task.job.stageName);
    }
}
