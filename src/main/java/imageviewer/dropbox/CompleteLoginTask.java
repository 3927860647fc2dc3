/*
 * Reads the current Dropbox account through a client built from the export target, stores it in
 * the share options and moves the account panel to its next view.
 */
package imageviewer.dropbox;

class CompleteLoginTask implements Runnable {

    final boolean success;
    final DropboxAccountPanel controller;

    CompleteLoginTask(DropboxAccountPanel controller, boolean success) {
        this.controller = controller;
        this.success = success;
    }

    @Override
    public void run() {
        ShareSettings settings = controller.getController().getShareOptions().getExportTarget();
        DropboxClient client = new DropboxClient(settings);
        try {
            controller.getController().getShareOptions().setDropboxAccount(client.getCurrentAccount2());
            // The flag only picks the next view. An exception anywhere in the try block, including
            // these panel calls, falls to the catch.
            if (success) {
                controller.showIncorrectAccount();
                controller.updateEspAccount();
            } else {
                controller.showAccountInUse();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the sender account may change its storage token, the panel waits for
            // authorization; otherwise it shows the create-account prompt.
            if (controller.getController().getShareOptions().getSenderAccount().getCanChangeStorageToken()) {
                controller.showWaitingForAuth();
            } else {
                controller.showCreateAccountPrompt();
            }
        }
    }

}
