/*
 * Runnable that shows or hides MainWindow's movie controls together: play, pause and stop buttons,
 * the frame-rate slider and label, and the default-rate button.
 */
package imageviewer.toolbar;

class PanelVisibilityTask implements Runnable {
	final boolean visible;
	final MainWindow mainWindow;

	PanelVisibilityTask(MainWindow mainWindow, boolean visible) {
		this.mainWindow = mainWindow;
		this.visible = visible;
	}

	public void run() {
		mainWindow.playMovieButton.setVisible(visible);
		mainWindow.pauseMovieButton.setVisible(visible);
		mainWindow.stopMovieButton.setVisible(visible);
		mainWindow.fpsSlider.setVisible(visible);
		mainWindow.fpsLabel.setVisible(visible);
		mainWindow.applyDefaultFpsButton.setVisible(visible);
		// Visibility changes alter the layout, so revalidate and repaint are needed for the change
		// to appear.
		mainWindow.revalidate();
		mainWindow.repaint();
	}
}
