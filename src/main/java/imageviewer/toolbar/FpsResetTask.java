/*
 * Runnable that disables the owner's fps slider and label and replaces the rate text with a dash.
 */
package imageviewer.toolbar;

class FpsResetTask implements Runnable {

	final MainWindow owner;

	FpsResetTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		owner.fpsSlider.setEnabled(false);
		owner.fpsLabel.setEnabled(false);
		owner.fpsLabel.setText("- fps");
	}

}
