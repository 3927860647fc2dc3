/*
 * Forwards clicks on the pricing link button to UnlockCreditsPanel.openPricingPage, which opens
 * the pricing URL in a browser.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button listener.
 */
class PricingLinkListener implements ActionListener {

    final UnlockCreditsPanel owner;

    PricingLinkListener(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.openPricingPage(e);
    }

}
