/*
 * Reopens the recipient form for editing. Cancel is enabled, the inputs become editable again, and
 * the creating label and progress are hidden. Unlock is left unchanged here.
 */
package imageviewer.dropbox;

class EnableEditingTask implements Runnable
{
	final ShareRecipientPanel owner;

	EnableEditingTask(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.getController().getCancelAction().setEnabled(true);
		owner.recipientField.setEditable(true);
		
		owner.sendPasswordCheck.setEnabled(true);
		
		owner.noteArea.setEditable(true);
		owner.creatingLabel.setVisible(false);
		owner.creatingProgress.setVisible(false);
	}
}
