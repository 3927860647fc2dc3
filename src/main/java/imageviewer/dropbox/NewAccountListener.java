package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewAccountListener implements ActionListener
{
	final EspAccountPanel owner;

	NewAccountListener(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	
	/**
	 * Forwards each action event to the owner's onNewAccountSelected handler without changing it.
	 */
	public void actionPerformed(ActionEvent e)
	{
		owner.onNewAccountSelected(e);
	}
}
