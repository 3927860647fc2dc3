/*
 * Receives progress reports from the exporter's worker thread and passes each one to the event
 * thread as a task. statusText and percentDone keep the current phase's label and its total
 * divided by 100; those tasks read both fields.
 */
package imageviewer.dropbox;

import imageviewer.utility.GUIUtil;

import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

class UploadProgressListener implements ProgressListener {
  
  final DropboxUploadPanel panel;

  protected String statusText;
  protected int percentDone;

  UploadProgressListener(DropboxUploadPanel panel) {
    this.panel = panel;
    statusText = "";
    percentDone = 0;
  }

  @Override
  public void progressStarted(final Object o, final int i, final String s) {

    // Each known phase name maps to a status text; an unknown name keeps the previous text.
    if (s.equalsIgnoreCase("PreProcessingFiles")) {
      statusText = ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesProcessing");
    }
    else if (s.equalsIgnoreCase("ExportingFiles")) {
      statusText = ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesProcessing");
    }
    else if (s.equalsIgnoreCase("UploadingFilesToDbx")) {
      statusText = ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesUploading");
    }
    // The label shows the total divided by 100: a start value of 2500 gives a percentDone of 25,
    // while the raw 2500 becomes the bar maximum.
    percentDone = i / 100;

    // The "Global" start leaves the bar alone; only its finish, handled in UpdateStatusTask,
    // matters.
    if (!s.equalsIgnoreCase("Global")) {
      GUIUtil.runOnEventThread(new UpdateProgressStartTask(this, i), false);
    }
  }

  @Override
  public void progressChanged(Object caller, final int i, final String s) {
    // Every change is queued as its own task carrying the raw value.
    GUIUtil.runOnEventThread(new UpdateProgressTask(this, i), false);
  }

  @Override
  public void progressFinished(final Object caller, final String s) {
    // Every phase end is queued; the task checks for "Global" before acting on the outcome.
    GUIUtil.runOnEventThread(new UpdateStatusTask(this, s), false);
  }
}
