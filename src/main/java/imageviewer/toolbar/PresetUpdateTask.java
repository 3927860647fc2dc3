/*
 * Runnable that shows the study display panel's current view preset on the preset button. The
 * button gets the preset's text plus an icon chosen by preset kind. With no preset, it shows a
 * localized placeholder and no icon.
 */
package imageviewer.toolbar;

import imageviewer.commands.actions.StudyViewPresetAction;
import elrono.resources.ServiceLocator;

class PresetUpdateTask implements Runnable {

	final MainWindow owner;

	PresetUpdateTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {

		if (owner.studyDisplayPanel.getStudyViewPreset() != null) {
			// A kind other than 1, 2 or 3 matches no case, so the button keeps whatever icon it
			// had before, while its text is still updated.
			switch (owner.studyDisplayPanel.getStudyViewPreset().getKind()) {
			case 1: //hang view
				owner.presetButton.setIcon(StudyViewPresetAction.hangViewIcon);			
				break;
			case 2: //US view
				owner.presetButton.setIcon(StudyViewPresetAction.usViewIcon);			
				break;
			case 3: //US staging view
				owner.presetButton.setIcon(StudyViewPresetAction.usStageIcon);			
				break;
			}
			owner.presetButton.setText(owner.studyDisplayPanel.getStudyViewPreset().toString());
		}
		else {
			owner.presetButton.setIcon(null);
			owner.presetButton.setText(ServiceLocator.getResources().getString("display.noPreset"));
		}
	}

}
