/*
 * Pushes the export target's storage access token into the sender's sharing account on the server
 * and reports any failure on the account panel. Whatever happens, showAccountInUse is called last.
 */
package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;

import elrono.resources.ServiceLocator;

class AccountUpdateTask implements Runnable {

    final DropboxAccountPanel controller;

    AccountUpdateTask(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            ShareSettings settings = controller.getController().getShareOptions().getExportTarget();
            SharingClient sharingClient = new SharingClient(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
                ViewerSession.getInstance().getSessionInfo().getClientSessionId());
            CloudAccountInfo accountInfo = controller.getController().getShareOptions().getSenderAccount();
            // The token is written into the shared sender account object before the server call,
            // so it stays there even when the update fails.
            accountInfo.setStorageAccessToken(settings.getAccessToken());
            CloudAccountInfo result = sharingClient.updateSharingAccount(accountInfo);
            // The status test ignores case. On a non-success status, the detail text is looked up
            // under the status-details key plus the returned details: details "X" gives
            // "share.throughDropbox.statusDetails.X".
            if (result == null || !result.getStatus().equalsIgnoreCase("success")) {
                String statusDetails = ServiceLocator.getResources().getString("share.throughDropbox.statusDetails." + result.getStatusDetails());
                controller.showError(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountUpdatingEspAccountError"), statusDetails);
            }
        } catch (Exception ex) {
            // Any exception in the try block gets the same headline with a null detail.
            ex.printStackTrace();
            controller.showError(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountUpdatingEspAccountError"), null);
        } finally {
            controller.showAccountInUse();
        }
    }

}
