package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the logging-in panel in place of the owner's contents. Upload, encryption and cancel are
 * disabled, so the user cannot act while the login is pending.
 */
class ShowLoggingInTask implements Runnable
{
	final EspAccountPanel owner;

	ShowLoggingInTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().setUploadEnabled(false);
		owner.getController().setEncryptionEnabled(false);
		owner.getController().getCancelAction().setEnabled(false);
		owner.removeAll();
		owner.add(owner.loggingInPanel,BorderLayout.CENTER);
		owner.revalidate();
		owner.repaint();
	}
}
