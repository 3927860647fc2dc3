/*
 * Runnable that shows or hides MainWindow's manual and auto sync buttons together, then
 * revalidates and repaints so the layout updates.
 */
package imageviewer.toolbar;

class ToolbarVisibilityTask implements Runnable {
	final boolean visible;
	final MainWindow mainWindow;

	ToolbarVisibilityTask(MainWindow mainWindow, boolean visible) {
		this.mainWindow = mainWindow;
		this.visible = visible;
	}

	public void run() {
		mainWindow.manualSyncButton.setVisible(visible);
		mainWindow.autoSyncButton.setVisible(visible);
		mainWindow.revalidate();
		mainWindow.repaint();
	}
}
