package imageviewer.dropbox;

import java.awt.BorderLayout;

/**
 * Shows the "showing credits" UI message.
 */
class ShowCreditsUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    ShowCreditsUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Used both for the first display and for the return after a failed association, so every
     * control is reset each time.
     */
    @Override
    public void run() {
        // disable finish and encryption until we make a choice
        owner.getController().setFinishEnabled(false);
        owner.getController().setEncryptionEnabled(false);
        owner.getController().getCancelAction().setEnabled(false);

        // set count
        int availCount = owner.getController().getShareOptions().getSenderAccount().getCreditsRemaining();
        // availCount drives use-credits visibility. At 0, including after a failed check, that
        // choice is hidden.
        owner.creditCountLabel.setText(availCount + ""); // NOI18N

        // make sure buttons are un-selected
        owner.useCreditsRadio.setEnabled(true);
        owner.buyCreditsRadio.setEnabled(true);
        owner.recipientRadio.setEnabled(true);
        // Clearing the group means canGoNext cannot act on a stale choice. Example: use-credits
        // left selected from a failed association.
        owner.buttonGroup.clearSelection();

        // hide "use credits" if we have none
        owner.useCreditsRadio.setVisible(availCount > 0);
        owner.buyCreditsRadio.setVisible(owner.getController().getShareOptions().getSenderAccount().getCanBuyCredits());
        owner.pricingButton.setVisible(owner.getController().getShareOptions().getSenderAccount().getCanBuyCredits());

        // hide other UI elements
        owner.associatingLabel.setVisible(false);
        owner.associatingProgress.setVisible(false);
        owner.nextStepLabel.setVisible(false);

        // replace panel with credits panel
        owner.removeAll();
        owner.add(owner.creditsPanel, BorderLayout.CENTER);
        owner.revalidate();
        owner.repaint();
    }

}
