/*
 * Relays an export job's progress to a ProgressDialog, replacing the job's message with the fixed
 * progress label resource in each of the three callbacks. It disables the panel's export button
 * when a job starts and re-enables it when it finishes, queueing ExportResultTask on the event
 * thread to report the outcome.
 */
package imageviewer.export;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;

import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

class ExportProgressListener implements ProgressListener {

    final ProgressDialog progressDialog;
    final ExportPanel panel;

    ExportProgressListener(ExportPanel panel, ProgressDialog dialog) {
        this.panel = panel;
        this.progressDialog = dialog;
    }

    @Override
    public void progressStarted(Object result, int value, String message) {
        FileExporter job = (FileExporter) result;
        panel.setExportButtonEnabled(false);
        // The message argument is dropped in favour of the resource label.
        progressDialog.progressStarted(result, value, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }

    @Override
    public void progressChanged(Object result, int value, String message) {
        progressDialog.progressChanged(result, value, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }

    @Override
    public void progressFinished(Object result, String message) {
        // The result must be an FileExporter, or the cast throws before the button is re-enabled.
        FileExporter job = (FileExporter) result;
        // Queued before the button is re-enabled and the dialog is finished, so the outcome
        // dialogs appear later, from the event thread.
        GUIUtil.runOnEventThread(new ExportResultTask(this, job), false);
        panel.setExportButtonEnabled(true);
        progressDialog.progressFinished(result, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }
}
