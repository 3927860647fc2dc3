/*
 * Closes the recipient step once a share is done. Publish is disabled, unlock and cancel are
 * enabled, the inputs stay read-only and the progress is hidden. Only then does the controller
 * move on to the next page.
 */
package imageviewer.dropbox;

class ResetEditingTask implements Runnable
{
	final ShareRecipientPanel owner;

	ResetEditingTask(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().setPublishEnabled(false);
		owner.getController().setUnlockEnabled(true);
		owner.getController().getCancelAction().setEnabled(true);
		owner.recipientField.setEditable(false);
		owner.sendPasswordCheck.setEnabled(false);
		owner.noteArea.setEditable(false);
		owner.creatingLabel.setVisible(false);
		owner.creatingProgress.setVisible(false);
		owner.getController().goToNextPage();
	}
}
