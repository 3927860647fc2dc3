package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the logged-in panel with the sender's email, or "-" when there is no sender account.
 * Upload and cancel are then enabled. The controller moves to the next page only when the owner is
 * not marked as working.
 */
class ShowStatusPanelTask implements Runnable
{
	final EspAccountPanel owner;

	ShowStatusPanelTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		if (owner.getController().getShareOptions().getSenderAccount()!=null)
		{
			owner.userNameLabel.setText(owner.getController().getShareOptions().getSenderAccount().getUserEmail());
		}
		else
		{
			owner.userNameLabel.setText("-");
		}
		// The change-user button is hidden when there is no sender account or when that account
		// does not allow changing.
		owner.changeUserButton.setVisible(owner.getController().getShareOptions().getSenderAccount()!=null
			&& owner.getController().getShareOptions().getSenderAccount().getCanChangeEspAccount());
		owner.removeAll();
		owner.add(owner.loggedInPanel,BorderLayout.CENTER);
		owner.revalidate();
		owner.repaint();
		
		owner.getController().setUploadEnabled(true);
		owner.getController().getCancelAction().setEnabled(true);
		
		// While working is true, the panel stays on this page; AccountCreationTask clears the flag
		// before it shows the logged-in view.
		if (!owner.working)
		{
			owner.getController().goToNextPage();
		}
	}
}
