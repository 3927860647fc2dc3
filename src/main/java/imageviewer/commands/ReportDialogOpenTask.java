/*
 * Opens the create/edit report dialog for a study, using the second dialog class when the user's
 * language setting is "swing" (any case) and the first class otherwise. Both paths follow the same
 * order: link the target panel, initialize, load the owner's study data, apply the number, show
 * and centre.
 */
package imageviewer.commands;

import imageviewer.dialogs.CreateEditSRDialog;
import imageviewer.dialogs.CreateEditSRDialog2;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;

class ReportDialogOpenTask implements Runnable {

    final ScreenPanel study;
    final ScreenPanel target;
    final int index;
	final ReportCommands owner;

	ReportDialogOpenTask(ReportCommands commands, ScreenPanel panel, ScreenPanel targetPanel, int number) {
        owner = commands;
        study = panel;
        target = targetPanel;
		index = number;
	}
	
	public void run() {
		if (UserSettings.getInstance().
				getEspLanguage().equalsIgnoreCase("swing")) {
			CreateEditSRDialog2 dialog = new CreateEditSRDialog2(owner.viewer, study, false);
            dialog.setLinkedStudyPanel(target);
			dialog.initialize();
			dialog.loadFromDataSet(owner.studyData);
            // This branch passes the number as a maximum size, while the other branch passes it as
            // a series number.
            dialog.setMaxSize(index);
			dialog.setVisible(true);
			dialog.centerOnOwner();
		} else {
			CreateEditSRDialog dialog = new CreateEditSRDialog(owner.viewer, study, false);
			dialog.setLinkedPanel(target);
			dialog.initialize();
			dialog.loadFromDataSet(owner.studyData);
			dialog.setSeriesNumber(index);
			dialog.setVisible(true);
			dialog.centerOnOwner();
		}
	}
}
