package imageviewer.toolbar;

class PopupRebuildTask implements Runnable {

	final StudyToolBar owner;

	PopupRebuildTask(StudyToolBar owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		// Cleared first so refilling does not append duplicate entries.
		owner.hangingStepButton.getPopupMenu().removeAll();
		owner.imageViewer.getWindowCommands().fillHangingStepMenu(owner.studyDisplayPanel, owner.hangingStepButton.getPopupMenu());
	}

}
