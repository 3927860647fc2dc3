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
		// The controls are built and the listeners registered before the dialog becomes visible.
		dialog.initApp();
		dialog.setVisible(true);
		dialog.centerOnOwner();
	}
}
