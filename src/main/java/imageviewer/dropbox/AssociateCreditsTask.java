/*
 * Runs on the worker thread that UnlockCreditsPanel.associateCredits starts, and asks
 * SharingClient to attach the sender's existing credits to the current share options. A response
 * whose status equals "success" in any letter case updates the sender account's remaining credits
 * and calls showAssociated, which advances the wizard. Any other response, or any exception, shows
 * the associate-credit error and calls showCredits, which puts the page back into the credits view
 * so the user can choose again.
 */
package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.CreditResult;
import imageviewer.storage.SharingClient;

import elrono.resources.ServiceLocator;

/**
 * Associates existing credits with the share operation.
 */
class AssociateCreditsTask implements Runnable {

    final UnlockCreditsPanel owner;

    AssociateCreditsTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The sender account is changed in place, so the count that ShowCreditsUiTask later reads
        // comes from this same object.
        CloudAccountInfo cAcct = owner.getController().getShareOptions().getSenderAccount();
        SharingClient client = new SharingClient(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
                ViewerSession.getInstance().getSessionInfo().getClientSessionId());
        try {
            CreditResult jsonResponse = client.associateCredit(owner.getController().getShareOptions());
            if ((jsonResponse != null) &&
                    (jsonResponse.getStatus().equalsIgnoreCase("success"))) { // NOI18N
                cAcct.setCreditsRemaining(jsonResponse.getCreditsRemaining());
                owner.showAssociated();
            } else {
                // show error and return to the credits panel
                String statusDetails = ServiceLocator.getResources().getString("share.throughDropbox.statusDetails." + jsonResponse.getStatusDetails()); // NOI18N
                // The detail text comes from a resource key made by appending the server's status
                // details to "share.throughDropbox.statusDetails.". For example, details "X" give
                // the key "share.throughDropbox.statusDetails.X".
                owner.showError(
                        ServiceLocator.getResources().getString("share.throughDropbox.unlockAssocCreditError"), // NOI18N
                        statusDetails);
                // ShowCreditsUiTask turns the radios back on and clears the selection, so a new
                // choice is needed before Next does anything.
                owner.showCredits();
            }
        } catch (Exception jme) {
            jme.printStackTrace();
            owner.showError(
                    ServiceLocator.getResources().getString("share.throughDropbox.unlockAssocCreditError"), // NOI18N
                    null);
            // Here no detail text is passed. The page still returns to the credits view as in the
            // failure branch.
            owner.showCredits();
        }
    }

}
