/*
 * Passes each action event to the storage settings panel's onBrowseClicked, which opens a folder
 * chooser for its path field.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener {

	final StorageSettingsPanel panel;

	BrowseListener (StorageSettingsPanel aPanel) {
		super();
		panel = aPanel;
	}
@Override
	public void actionPerformed (ActionEvent e) {
		panel.onBrowseClicked(e);
	}
}
