package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Replaces the owner's contents with the account form, disables upload, enables cancel, and then
 * rechecks the Next button against the form's current values.
 */
class ShowAccountFormTask implements Runnable
{
	final EspAccountPanel owner;

	ShowAccountFormTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		owner.removeAll();
		owner.add(owner.accountPanel,BorderLayout.CENTER);
		// revalidate redoes the layout after the child swap, and repaint clears the view that was
		// removed.
		owner.revalidate();
		owner.repaint();
		
		owner.getController().setUploadEnabled(false);
		owner.getController().getCancelAction().setEnabled(true);
		owner.updateNextButtonState();  
	}
}
