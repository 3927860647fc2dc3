/*
 * Passes each action event to the storage settings panel's onPermCacheSelected, which refreshes
 * the enabled state of the path row.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PermCacheListener implements ActionListener {
	final StorageSettingsPanel panel;

	PermCacheListener (StorageSettingsPanel aPanel) {
		super();
		panel = aPanel;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		panel.onPermCacheSelected(e);
	}

}
