/*
 * Runnable that empties the hanging-step button's popup menu, then refills it with the
 * hanging-step entries for the current study display panel.
 */
package imageviewer.toolbar;

class PopupRebuildTask implements Runnable {

	final MainWindow owner;

	PopupRebuildTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		owner.hangingStepButton.getPopupMenu().removeAll();
		owner.imageViewer.getWindowCommands().fillHangingStepMenu(owner.studyDisplayPanel, owner.hangingStepButton.getPopupMenu());
	}

}
