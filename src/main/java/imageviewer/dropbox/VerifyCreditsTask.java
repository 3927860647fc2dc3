/*
 * Runs on the worker thread that UnlockCreditsPanel.verifyCredits starts. It asks SharingClient
 * for the sender's sharing account using the stored e-mail and password, and copies the returned
 * credit count onto the sender account in the share options. Each branch ends in showCredits, so
 * the page moves out of the checking view. A non-success status or an exception first shows the
 * account login error and sets the count to zero.
 */
package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;

import elrono.resources.ServiceLocator;

/**
 * Checks the credits available to the account and then shows them.
 */
class VerifyCreditsTask implements Runnable {

    final UnlockCreditsPanel owner;

    VerifyCreditsTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CloudAccountInfo cAcct = owner.getController().getShareOptions().getSenderAccount();
        // A new client is made per run from the current session's auth token and session id.
        SharingClient client = new SharingClient(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
                ViewerSession.getInstance().getSessionInfo().getClientSessionId());
        try {
            CloudAccountInfo jsonResponse = client.getSharingAccount(
                    cAcct.getUserEmail(),
                    cAcct.getUserPassword());
            // The status check ignores letter case, so "SUCCESS" or "Success" also count as
            // success.
            if ((jsonResponse != null) &&
                    (jsonResponse.getStatus().equalsIgnoreCase("success"))) { // NOI18N
                cAcct.setCreditsRemaining(jsonResponse.getCreditsRemaining());
                owner.showCredits();
            } else {
                // show error and continue without credits
                String statusDetails = ServiceLocator.getResources().getString("share.throughDropbox.statusDetails." + jsonResponse.getStatusDetails()); // NOI18N
                // The detail text comes from a resource key made by appending the server's status
                // details to "share.throughDropbox.statusDetails.".
                owner.showError(
                        ServiceLocator.getResources().getString("share.throughDropbox.espAccountLoginError"), // NOI18N
                        statusDetails);
                // A count of zero makes ShowCreditsUiTask hide the use-credits radio, so
                // associating credits cannot be chosen after a failed check.
                cAcct.setCreditsRemaining(0);
                owner.showCredits();
            }
        } catch (Exception jme) {
            jme.printStackTrace();
            owner.showError(
                    ServiceLocator.getResources().getString("share.throughDropbox.espAccountLoginError"), // NOI18N
                    null);
            // As in the failure branch, the count becomes zero and the credits view is still
            // shown, leaving buying or the recipient option.
            cAcct.setCreditsRemaining(0);
            owner.showCredits();
        }
    }

}
