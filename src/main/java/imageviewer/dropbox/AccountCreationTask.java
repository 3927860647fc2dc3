/*
 * Asks the sharing service to create an account for the sender. The request uses the session's
 * authentication token and client session id. A "success" status marks the owner as no longer
 * working and shows it logged in. Any other status, or an exception, shows an error and returns
 * the owner to the logged-out view.
 */
package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;
import elrono.resources.ServiceLocator;

class AccountCreationTask implements Runnable
{
	final EspAccountPanel owner;

	AccountCreationTask(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void run()
	{
		try
		{
			CloudAccountInfo loginInfo=owner.getController().getShareOptions().getSenderAccount();
			// The export target user id and storage token are emptied before the request, so nothing
			// from an earlier attempt is sent along.
			owner.getController().getShareOptions().getExportTarget().setUserId("");
			loginInfo.setStorageAccessToken("");
			
			SharingClient sc=new SharingClient(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
                ViewerSession.getInstance().getSessionInfo().getClientSessionId());
			CloudAccountInfo accountInfo=sc.createSharingAccount(loginInfo);
			// The status is compared without regard to case, so "SUCCESS" and "Success" both count
			// as success.
			if (accountInfo!=null && accountInfo.getStatus().equalsIgnoreCase("success"))
			{
				// ShowStatusPanelTask moves to the next page only while working is false, so the
				// flag is cleared before the logged-in view is requested.
				owner.working=false;
				owner.showLoggedIn();
			}
			else
			{
				// The status details become the end of a resource key: details "X" look up
				// "share.throughDropbox.statusDetails.X".
				String message=ServiceLocator.getResources().getString("share.throughDropbox."+
					"statusDetails."+accountInfo.getStatusDetails());
				owner.showError(ServiceLocator.getResources().getString("share.throughDropbox.espAccountCreationError"),message);
				owner.showLoggedOut();
			}
		}
		catch(Exception ex)
		{	
			// An exception shows the same error title as a failed status, but passes a null
			// message because there are no status details to look up.
			ex.printStackTrace();
			owner.showError(ServiceLocator.getResources().getString("share.throughDropbox.espAccountCreationError"),null);
			owner.showLoggedOut();
		}
	}
}
