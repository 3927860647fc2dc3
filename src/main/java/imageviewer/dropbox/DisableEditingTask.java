/*
 * Locks the recipient form while a share is being created. Cancel and unlock are disabled, the
 * recipient, password and note inputs become read-only, and the creating label and progress
 * appear.
 */
package imageviewer.dropbox;

class DisableEditingTask implements Runnable
{
	final ShareRecipientPanel owner;

	DisableEditingTask(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().getCancelAction().setEnabled(false);
		owner.getController().setUnlockEnabled(false);
		
		owner.recipientField.setEditable(false);
		owner.sendPasswordCheck.setEnabled(false);
		
		owner.noteArea.setEditable(false);
		owner.creatingLabel.setVisible(true);
		owner.creatingProgress.setVisible(true);
	}
}
