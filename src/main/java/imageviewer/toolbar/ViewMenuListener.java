package imageviewer.toolbar;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Forwards menu-selected events to MainWindow.viewMenuSelected; cancel and deselect do nothing.
 */
class ViewMenuListener implements MenuListener {
	final MainWindow mainWindow;

	ViewMenuListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void menuCanceled(MenuEvent event) {
	}

	public void menuSelected(MenuEvent event) {
		mainWindow.viewMenuSelected(event);
	}

	public void menuDeselected(MenuEvent event) {
	}
}
