package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the cannot-login panel in place of the owner's contents. Upload and encryption are
 * disabled first, and cancel is left enabled so the user can leave the dialog.
 */
class ShowCannotLoginTask implements Runnable
{
	final EspAccountPanel owner;

	ShowCannotLoginTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().setUploadEnabled(false);
		owner.getController().setEncryptionEnabled(false);
		owner.getController().getCancelAction().setEnabled(true);
		owner.removeAll();
		owner.add(owner.cannotLoginPanel,BorderLayout.CENTER);
		owner.revalidate();
		owner.repaint();
	}
}
