/*
 * Runs on the event thread after a download to enable the report controls, keeping save off in
 * read-only mode, and show the downloaded text.
 */
package imageviewer.dialogs;

class TranscribeEnableTask implements Runnable {
	final TranscribeDialog dialog;
	TranscribeEnableTask(TranscribeDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void run() {
	    dialog.reportTextArea.setEnabled(true);
		dialog.closeButton.setEnabled(!dialog.readOnlyReport);
		dialog.printButton.setEnabled(true);
		dialog.cancelButton.setEnabled(true);        
		dialog.reportTextArea.setText(dialog.reportText);
	}
}
