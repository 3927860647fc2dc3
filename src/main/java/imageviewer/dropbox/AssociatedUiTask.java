package imageviewer.dropbox;

/**
 * Hides the progress message and advances to the next page.
 */
class AssociatedUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    AssociatedUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Runs after a successful association. Unlock is turned off, finish is turned on, and cancel
     * stays disabled before the page advances.
     */
    @Override
    public void run() {
        // disable unlock, enable finish; keep cancel disabled
        owner.getController().setUnlockEnabled(false);
        owner.getController().setFinishEnabled(true);
        owner.getController().getCancelAction().setEnabled(false);

        // reconfigure label and progress bar
        owner.associatingLabel.setVisible(false);
        owner.associatingProgress.setVisible(false);

        // go to next page
        owner.controller.goToNextPage();
    }

}
