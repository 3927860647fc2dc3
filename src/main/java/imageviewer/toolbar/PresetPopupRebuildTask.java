/*
 * Runnable that clears the preset button's popup menu, then refills it from the window commands
 * for the current study display panel.
 */
package imageviewer.toolbar;

class PresetPopupRebuildTask implements Runnable {

	final MainWindow owner;

	PresetPopupRebuildTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		owner.presetButton.getPopupMenu().removeAll();
		owner.imageViewer.getWindowCommands().fillPresetMenu(owner.studyDisplayPanel, owner.presetButton.getPopupMenu());
	}

}
