/*
 * Forwards action events from the recipient-will-unlock radio to
 * UnlockCreditsPanel.onRecipientSelected, which enables Next and shows the next-step hint.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button listener.
 */
class RecipientCheckListener implements ActionListener {

    final UnlockCreditsPanel owner;

    RecipientCheckListener(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.onRecipientSelected(e);
    }

}
