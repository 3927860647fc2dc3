/*
 * Action listener that hands each event to the panel's onForgotPassword handler.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForgotPasswordListener implements ActionListener
{
	final EspAccountPanel owner;

	ForgotPasswordListener(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent e)
	{
		owner.onForgotPassword(e);
	}
}
