/*
 * Event-thread task that shows or hides the panel's mprButton, then revalidates and repaints so
 * the toolbar row reflows.
 */
package imageviewer.toolbar;

class VisibilityUpdater implements Runnable {
	final boolean visible;
	final MainWindow panel;

	VisibilityUpdater(MainWindow panel, boolean visible) {
		this.panel = panel;
		this.visible = visible;
	}

	@Override
	public void run() {
		panel.mprButton.setVisible(visible);
		panel.revalidate();
		panel.repaint();
	}
}
