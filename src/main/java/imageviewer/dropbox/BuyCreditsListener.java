/*
 * Forwards action events from the buy-new-credits radio to
 * UnlockCreditsPanel.onBuyCreditsSelected, which enables Next and shows the next-step hint.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button listener.
 */
class BuyCreditsListener implements ActionListener {

    final UnlockCreditsPanel owner;

    BuyCreditsListener(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.onBuyCreditsSelected(e);
    }

}
