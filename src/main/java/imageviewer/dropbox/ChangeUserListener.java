/*
 * Forwards each action event unchanged to the owner's onChangeUser handler, and keeps no state
 * beyond the owner.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangeUserListener implements ActionListener
{
	final EspAccountPanel owner;

	ChangeUserListener(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent e)
	{
		owner.onChangeUser(e);
	}
}
