/*
 * Bridges export job progress to the progress dialog and the export panel. While a job runs, the
 * panel's export button is disabled; every progress message is replaced by one fixed resource
 * label before it reaches the dialog. On finish, the outcome dialog is queued on the event thread
 * and the button is enabled again.
 */
package imageviewer.export;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

class ExportProgressListener3 implements ProgressListener  {
    final ProgressDialog pd;
    final ExportPanel3 expp;
 
    ExportProgressListener3( ExportPanel3 expp, ProgressDialog pd )  {
        this.expp = expp;
        this.pd = pd;
    }
 
    @Override
    public void progressStarted( Object source, int max, String message ) {
        // The button stays disabled from the start of the job until progressFinished enables it
        // again.
        expp.setExportEnabled( false );
        pd.progressStarted( source, max, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel") );
    }
 
    @Override
    public void progressChanged(Object source, int value, String message) {
        pd.progressChanged(source, value, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }
 
    @Override
    public void progressFinished(Object source, String message) {
        // The finishing source must be the FileExporter itself, because its outcome is read from
        // that object.
        FileExporter result = (FileExporter) source;
 
        // The result is shown by a separate task so that the message dialogs are opened on the
        // event thread.
        GUIUtil.runOnEventThread(new ExportResultTask3( this, result ), false);
        expp.setExportEnabled(true);
        pd.progressFinished(source, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
    }
}
