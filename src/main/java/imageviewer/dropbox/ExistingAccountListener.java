/*
 * Routes each action event unchanged to the owner's onExistingSelected handler, and keeps no state
 * beyond the owner.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExistingAccountListener implements ActionListener
{
	final EspAccountPanel owner;

	ExistingAccountListener(EspAccountPanel owner)
	{
		this.owner=owner;
	}

	public void actionPerformed(ActionEvent e)
	{
		owner.onExistingSelected(e);
	}
}
