package imageviewer.dropbox;

import java.awt.BorderLayout;

import elrono.resources.ServiceLocator;

/**
 * Shows the "launching browser" progress message.
 */
class LaunchingBrowserUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    LaunchingBrowserUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Same lock-down as AssociatingUiTask. Only the label text differs, because both views share
     * associatingLabel.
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
        owner.associatingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockLaunchingExtBrowser")); // NOI18N
        owner.associatingLabel.setVisible(true);
        owner.associatingProgress.setVisible(true);
        owner.nextStepLabel.setVisible(false);

        // replace panel with credits panel
        owner.removeAll();
        // revalidate and repaint after removeAll and add make the swapped panel appear.
        owner.add(owner.creditsPanel, BorderLayout.CENTER);
        owner.revalidate();
        owner.repaint();
    }

}
