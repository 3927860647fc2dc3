/*
 * Passes each action event to the storage settings panel's onTempCacheSelected, which refreshes
 * the enabled state of the path row.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TempCacheListener implements ActionListener {

	final StorageSettingsPanel panel;

	TempCacheListener (StorageSettingsPanel aPanel) {
		super();
		panel = aPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.onTempCacheSelected(e);
	}

}
