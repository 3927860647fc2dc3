/*
 * Runs on the event thread when a print job reports its start. It disables Print and Close so
 * neither can be used mid-job, builds a new progress dialog owned by the print dialog, and hands
 * it the job's maximum and message.
 */
package imageviewer.print;

import imageviewer.dialogs.ProgressDialog;
import elrono.resources.ServiceLocator;

class PrintStartTask implements Runnable {

    PrintStartTask(PrintDialog dlg, Object source, int maxNum, String message) {
        this.dialog = dlg;
        this.source = source;
        this.maxNum = maxNum;
        this.message = message;
    }

    @Override
    public void run() {
		dialog.printButton.setEnabled(false);
		dialog.closeButton.setEnabled(false);
		dialog.progressDialog = new ProgressDialog(dialog, ServiceLocator.getResources().getString("dicomPrint.printDialogTitle"), //$NON-NLS-1$
				ServiceLocator.getResources().getString("dicomPrint.printInProgressLabel"), false, null); //$NON-NLS-1$
		
		dialog.progressDialog.setModal(true);
		dialog.progressDialog.progressStarted(source, maxNum, message);
    }

    final PrintDialog dialog;
    final Object source;
    final int maxNum;
    final String message;
}
