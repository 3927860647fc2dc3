/*
 * Swing timer callback that, when DemoLicense flag 4096 is set and the toolbar's dropboxButton
 * exists, builds a transparent label from the "share.throughDropbox.balloon" resource and shows it
 * as a balloon tip stored in the panel's dropboxBalloon.
 */
package imageviewer.toolbar;

import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import imageviewer.DemoLicense;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import elrono.resources.ServiceLocator;

class DropboxBalloonShower implements ActionListener {
	final MainWindow panel;

	DropboxBalloonShower(MainWindow panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (DemoLicense.isFlagSet(4096)) {
			if (panel.dropboxButton != null) {
				JLabel balloon = new JLabel(ServiceLocator.getResources().getString("share.throughDropbox.balloon"));
				balloon.setOpaque(false);

				panel.dropboxBalloon = new BalloonTip(balloon);
				((RoundedRectangularBalloonShape) panel.dropboxBalloon.getBalloonShape()).setPosition(SwingConstants.BOTTOM);

				// The tip is anchored at the middle of the button's bottom edge: a button 30 wide
				// and 24 high gives the point (15, 24).
				panel.dropboxBalloon.show(panel.dropboxButton, panel.dropboxButton.getWidth() / 2, panel.dropboxButton.getHeight());
			}
		}
	}
}
