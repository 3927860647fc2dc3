/*
 * Runs on the event thread when a print job ends. It tells the progress dialog the job finished
 * and shows an error message if the job's status is non-zero. It then clears the dialog's job and
 * re-enables Print and Close.
 */
package imageviewer.print;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class PrintCompletionTask implements Runnable {

    PrintCompletionTask(PrintDialog dialog, Object source, String message) {
        this.dialog = dialog;
        this.source = source;
        this.message = message;
    }

    @Override
    public void run() {
		if (dialog.progressDialog != null)
			dialog.progressDialog.progressFinished(source, message);

		// a non-zero status means the print job failed
		if (dialog.printJob.getStatus() != 0) {
			GUIUtil.showMessageDialog(dialog, ServiceLocator.getResources().getString("err.dlg.dicomPrintFailed.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE); // NOI18N
		}

		// The status is read above, before printJob is cleared here.
		dialog.printJob = null;
		dialog.printButton.setEnabled(true);
		dialog.closeButton.setEnabled(true);
	}

    final PrintDialog dialog;
    final Object source;
    final String message;
}
