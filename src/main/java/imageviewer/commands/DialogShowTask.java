package imageviewer.commands;

import imageviewer.dialogs.TranscribeDialog;

/**
 * Shows a transcribe dialog once its listeners are attached.
 */
class DialogShowTask implements Runnable {

    final TranscribeDialog dialog;
    final ReportCommands owner;

	DialogShowTask(ReportCommands commands, TranscribeDialog transcribeDialog) {
        owner = commands;
        dialog = transcribeDialog;
	}

	public void run() {
		// Listeners are registered before the dialog becomes visible.
		dialog.registerListeners();
		dialog.setVisible(true);
		dialog.centerOnOwner();
	}
}
