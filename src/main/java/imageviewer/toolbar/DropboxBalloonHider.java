/*
 * Swing timer callback that hides the MainWindow's dropboxBalloon when DemoLicense flag 4096 is
 * set and DropboxBalloonShower has already created the balloon.
 */
package imageviewer.toolbar;

import imageviewer.DemoLicense;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DropboxBalloonHider implements ActionListener {
	final MainWindow panel;

	DropboxBalloonHider(MainWindow panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (DemoLicense.isFlagSet(4096)) {
			if (panel.dropboxBalloon != null) {
				panel.dropboxBalloon.hide();
			}
		}
	}
}
