/*
 * Builds the payment URL from the sender's e-mail and the share operation id, and opens it through
 * ImageViewer.openInBrowser. It then calls showPaymentDone to advance. On any exception the stack
 * trace is printed and showPaymentDone is not called.
 */
package imageviewer.dropbox;

import imageviewer.ImageViewer;
import imageviewer.storage.SharingClient;

import java.net.URL;

/**
 * Launches a payment in an external browser session.
 */
class LaunchPaymentTask implements Runnable {

    final UnlockCreditsPanel owner;

    LaunchPaymentTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String paymentUrl = SharingClient.buildPaymentUrl(
                    owner.getController().getShareOptions().getSenderAccount().getUserEmail(),
                    owner.getController().getShareOptions().getShareOpId());
            ImageViewer.openInBrowser(new URL(paymentUrl));
            // Waits two seconds before advancing. Whether the payment completed is not checked
            // here.
            Thread.sleep(2000);
            owner.showPaymentDone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
