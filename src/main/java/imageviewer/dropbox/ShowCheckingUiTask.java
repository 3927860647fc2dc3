package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the "checking" UI message.
 */
class ShowCheckingUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    ShowCheckingUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Runs on the event thread. Locks finish, encryption and cancel, then puts checkingPanel at
     * CENTER.
     */
    @Override
    public void run() {
        // disable finish, encryption and cancel
        owner.getController().setFinishEnabled(false);
        owner.getController().setEncryptionEnabled(false);
        owner.getController().getCancelAction().setEnabled(false);

        // replace panel with checking panel
        owner.removeAll();
        owner.add(owner.checkingPanel, BorderLayout.CENTER);
        owner.revalidate();
        owner.repaint();
    }

}
