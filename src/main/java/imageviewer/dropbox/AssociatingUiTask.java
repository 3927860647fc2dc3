package imageviewer.dropbox;

import java.awt.BorderLayout;

import elrono.resources.ServiceLocator;

/**
 * Shows the "associating credit" progress message.
 */
class AssociatingUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    AssociatingUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Runs on the event thread. Locks finish, encryption, cancel and all three choices while
     * credits are associated. Only ShowCreditsUiTask re-enables the radios.
     */
    @Override
    public void run() {
        // keep finish button disabled; no other enables
        owner.getController().setFinishEnabled(false);
        owner.getController().setEncryptionEnabled(false);
        owner.getController().getCancelAction().setEnabled(false);
        owner.useCreditsRadio.setEnabled(false);
        owner.buyCreditsRadio.setEnabled(false);
        owner.recipientRadio.setEnabled(false);

        // reconfigure label and progress bar
        owner.associatingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockAssociatingCredit")); // NOI18N
        owner.associatingLabel.setVisible(true);
        owner.associatingProgress.setVisible(true);
        owner.nextStepLabel.setVisible(false);

        // replace panel with credits panel
        owner.removeAll();
        // creditsPanel is put back so the progress bar shows inside it. revalidate and repaint
        // make the swap visible.
        owner.add(owner.creditsPanel, BorderLayout.CENTER);
        owner.revalidate();
        owner.repaint();
    }

}
