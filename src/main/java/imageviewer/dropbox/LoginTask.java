/*
 * Runs the Dropbox authorization flow and then reloads the account, whatever the outcome.
 */
package imageviewer.dropbox;

class LoginTask implements Runnable {

    final boolean refresh;
    final DropboxAccountPanel controller;

    LoginTask(DropboxAccountPanel controller, boolean refresh) {
        this.controller = controller;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // authHelper is cleared before each attempt and then handed to authorize.
        controller.authHelper.reset();
        ShareSettings settings = controller.getController().getShareOptions().getExportTarget();
        DropboxClient client = new DropboxClient(settings);
        try {
            controller.showLinkPrompt();
            // Only a non-null result links the sharing account. Exceptions are printed, and
            // fetchAccount in finally still runs with the refresh flag.
            if (client.authorize(controller.authHelper) != null) {
                controller.linkEspAccount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            controller.fetchAccount(refresh);
        }
    }

}
