/*
 * Builds a new selection dialog for the given panel and report model, owned by the commands'
 * viewer, puts it in mode 0, shows it and centres it on its owner.
 */
package imageviewer.commands;

import imageviewer.dialogs.SRSelectionDialog;
import imageviewer.jobs.ScreenPanel;
import elrono.report.ReportTableModel;

class ExportDialogShowTask implements Runnable {

    final ScreenPanel study;
    final ReportTableModel request;
    final ReportCommands owner;

	ExportDialogShowTask(ReportCommands commands, ScreenPanel panel,
	                     ReportTableModel model) {
        owner = commands;
        study = panel;
		request = model;
	}

	public void run() {
		SRSelectionDialog dialog = new SRSelectionDialog(owner.viewer, study, true, request);
        dialog.setMode(0);
		dialog.setVisible(true);
		dialog.centerOnOwner();
	}
}
