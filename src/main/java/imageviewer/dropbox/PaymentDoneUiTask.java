package imageviewer.dropbox;

/**
 * Hides the progress message and advances to the next page.
 */
class PaymentDoneUiTask implements Runnable {

    final UnlockCreditsPanel owner;

    PaymentDoneUiTask(UnlockCreditsPanel owner) {
        this.owner = owner;
    }

    /**
     * Runs after LaunchPaymentTask's 2000 ms wait. Finish is enabled, while cancel and the radios
     * stay disabled as the page moves on.
     */
    @Override
    public void run() {
        // enable finish button; keep cancel disabled
        owner.getController().setFinishEnabled(true);
        owner.getController().getCancelAction().setEnabled(false);

        // reconfigure label and progress bar
        owner.associatingLabel.setVisible(false);
        owner.associatingProgress.setVisible(false);

        // go to next page
        owner.controller.goToNextPage();
    }

}
