/*
 * Forwards action events from the use-existing-credits radio to
 * UnlockCreditsPanel.onUseCreditsSelected, which enables Next and shows the next-step hint.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button listener.
 */
class UseCreditsListener implements ActionListener {

    final UnlockCreditsPanel owner;

    UseCreditsListener(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.onUseCreditsSelected(e);
    }

}
