/*
 * Puts incorrectPanel on the account panel with the same control states as ShowLoggedInPanelTask:
 * account and cancel enabled, encryption disabled.
 */
package imageviewer.dropbox;

import java.awt.BorderLayout;

class ShowLoginFormTask implements Runnable {

    final DropboxAccountPanel controller;

    ShowLoginFormTask(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getController().setAccountEnabled(true);
        controller.getController().setEncryptionEnabled(false);
        controller.getController().getCancelAction().setEnabled(true);
        // Clearing first leaves incorrectPanel as the only child in the centre.
        controller.removeAll();
        controller.add(controller.incorrectPanel, BorderLayout.CENTER);
        controller.revalidate();
        controller.repaint();
    }

}
