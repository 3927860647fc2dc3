/*
 * Publishes a share with the controller's share options. The options go to a SharingClient built
 * from the session's authentication token and client session id. A "success" status shows the sent
 * view; any other status, or an exception, shows an error and the form again.
 */
package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.ShareOp;
import imageviewer.storage.SharingClient;
import elrono.resources.ServiceLocator;

class PublishShareTask implements Runnable
{
	final ShareRecipientPanel owner;

	PublishShareTask(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		SharingClient sc=new SharingClient(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
                ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		try
		{
			// Study info is loaded into the options first, so createShareOp receives it. An
			// exception here takes the catch path below.
			owner.getController().getShareOptions().loadStudyInfo();

			ShareOp sharingRecord=sc.createShareOp(owner.getController().getShareOptions());
			if (sharingRecord.getStatus().equalsIgnoreCase("success"))
			{
				owner.showSent();
			}
			else
			{
				// The status details complete the resource key: details "X" look up
				// "share.throughDropbox.statusDetails.X".
				String message=ServiceLocator.getResources().getString("share.throughDropbox."+
					"statusDetails."+sharingRecord.getStatusDetails());
				owner.showError(ServiceLocator.getResources().getString("share.throughDropbox.publishShareOpCreationError"),message);
				owner.showForm();
			}
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
			owner.showError(ServiceLocator.getResources().getString("share.throughDropbox.publishShareOpCreationError"),null);
			owner.showForm();
		}
	}
}
