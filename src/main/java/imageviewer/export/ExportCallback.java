/*
 * Adapts export job progress to the UI. Every event is forwarded to the progress dialog with the
 * fixed instProgressLabel text in place of the job's own message, and start and finish switch the
 * export button off and on.
 */
package imageviewer.export;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

/**
 * Routes export job events to the progress dialog and the panel's export button; inst is always
 * cast to FileExporter, so register it only with export jobs.
 */
class ExportCallback implements ProgressListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    ExportCallback(ExportOptionsPanel panel, ProgressDialog progrFrame) /*constructor*/
    {
        this.panel         = panel;
        this.progressDialog = progrFrame;
    }

    @Override
    public void   progressStarted(Object inst, int stage, String msg)
    {
        FileExporter exportJob = (FileExporter)inst;
        // Disabling the button before the dialog learns of the start keeps this panel from
        // launching a second export while the job runs.
        panel.setExportButtonEnabled(false);
        progressDialog.progressStarted(inst, stage, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }

    @Override
    public void   progressChanged(Object inst, int stage, String msg)
    {
        // Unlike the start and finish events, a progress change leaves the button alone and does
        // not cast inst.
        progressDialog.progressChanged(inst, stage, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }

    @Override
    public void   progressFinished(Object inst, String msg)
    {
        FileExporter job = (FileExporter)inst;
        // The result message is queued before the button is re-enabled. The job itself supplies
        // the success flag, exported count and stage text that the result Runnable reads.
        GUIUtil.runOnEventThread(new ExportResultDialog(this, job), false);
        panel.setExportButtonEnabled(true);
        progressDialog.progressFinished(inst, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final ProgressDialog progressDialog;

    final ExportOptionsPanel panel;

} //end class ExportCallback
