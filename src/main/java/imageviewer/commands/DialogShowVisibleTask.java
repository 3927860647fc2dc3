/*
 * Shows an already built selection dialog when run; it does no initialisation or positioning of
 * its own.
 */
package imageviewer.commands;

import imageviewer.dialogs.SRSelectionDialog;

class DialogShowVisibleTask implements Runnable {

	final SRSelectionDialog dialog;
	final ReportCommands owner;
	
	DialogShowVisibleTask(ReportCommands commands, SRSelectionDialog selectionDialog) {
		owner = commands;
		dialog = selectionDialog;
	}
	public void run() {
		dialog.setVisible(true);
	}
}
