package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the creating panel in place of the owner's contents. Upload, encryption and cancel are all
 * disabled while the account is being created.
 */
class ShowCreatingTask implements Runnable
{
	final EspAccountPanel owner;

	ShowCreatingTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().setUploadEnabled(false);
		owner.getController().setEncryptionEnabled(false);
		owner.getController().getCancelAction().setEnabled(false);
		
		owner.removeAll();
		owner.add(owner.creatingPanel,BorderLayout.CENTER);
		owner.revalidate();
		owner.repaint();
	}
}
