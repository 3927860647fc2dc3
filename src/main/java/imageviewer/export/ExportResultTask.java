/*
 * Reports a finished export with message dialogs parented on the panel reached through the
 * progress listener. A successful job gives an information message, or a warning when it exported
 * nothing; a failed job gives an error message.
 */
package imageviewer.export;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class ExportResultTask implements Runnable {

    final FileExporter job;
    final ExportProgressListener progressListener;

    ExportResultTask(ExportProgressListener progressListener, FileExporter job) {
        this.progressListener = progressListener;
        this.job = job;
    }

    @Override
    public void run() {
        if (job.isSucceeded()) {
            // Success with an exported count of zero means nothing matched the chosen scope, so a
            // warning is shown instead of the completion message.
            if (job.getExportedCount() > 0) {
                GUIUtil.showMessageDialog(progressListener.panel, ServiceLocator.getResources().getString("export.exportCompletedOK.msg"), ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                GUIUtil.showMessageDialog(progressListener.panel, ServiceLocator.getResources().getString("warn.nothingToExport.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // With at least one stage, the current stage text is shown first as its own error
            // dialog, so one failure can produce two dialogs in a row.
            if (job.getStageCount() > 0) {
                GUIUtil.showMessageDialog(progressListener.panel, job.getCurrentStage(), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            }
            GUIUtil.showMessageDialog(progressListener.panel, ServiceLocator.getResources().getString("export.exportError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
