/*
 * Passes one progress update from the print job to the dialog's progress dialog on the event
 * thread, dropping it if no progress dialog has been created yet.
 */
package imageviewer.print;

class PrintProgressTask implements Runnable {

    PrintProgressTask(PrintDialog dialog, Object source, int progress, String message) {
        this.dialog = dialog;
        this.source = source;
        this.progress = progress;
        this.message = message;
    }

    @Override
    public void run() {
		if (dialog.progressDialog != null)
			dialog.progressDialog.progressChanged(source, progress, message);
    }

    final PrintDialog dialog;
    final Object source;
    final int progress;
    final String message;
}
