/*
 * Hands each action event to the owner's onSendPasswordChanged handler. The listener holds nothing
 * but the owner reference.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionListener implements ActionListener
{
	final ShareRecipientPanel owner;

	EditorActionListener(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent e)
	{
		owner.onSendPasswordChanged(e);
	}
}
