/*
 * Runnable that refreshes the owner's hanging-step button from the study display panel. When a
 * step is set, the button shows that step's text with the hanging-protocol icon; otherwise it
 * shows a localized placeholder and no icon. Keyboard shortcuts are set up again first.
 */
package imageviewer.toolbar;

import imageviewer.commands.actions.ApplyHangingStepOnStudyAction;
import imageviewer.hanging.HangingProtocolStep;
import elrono.resources.ServiceLocator;

class HangingStepUpdateTask implements Runnable {

	final MainWindow owner;

	HangingStepUpdateTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {

		owner.studyDisplayPanel.getActionsManager().setupKeyboardShortcuts(owner.studyDisplayPanel);

		HangingProtocolStep step = owner.studyDisplayPanel.getHangingStep();
				
		if (step != null) {
			owner.hangingStepButton.setIcon(ApplyHangingStepOnStudyAction.hangProtIcon);
			owner.hangingStepButton.setText(step.toString());
		}
		else {
			owner.hangingStepButton.setIcon(null);
			owner.hangingStepButton.setText(ServiceLocator.getResources().getString("display.noHangStep"));
		}
		
		// Changing the text and icon alters the button's preferred size, so it is laid out again
		// and repainted.
		owner.hangingStepButton.revalidate();
		owner.hangingStepButton.repaint();
	}

}
