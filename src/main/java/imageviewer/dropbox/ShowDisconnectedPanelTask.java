/*
 * Swaps waitingPanel into the account panel. The account, encryption and cancel controls are
 * disabled and abortButton is enabled, so abort is the only one of these it turns on.
 */
package imageviewer.dropbox;

import java.awt.BorderLayout;

class ShowDisconnectedPanelTask implements Runnable {

    final DropboxAccountPanel controller;

    ShowDisconnectedPanelTask(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getController().setAccountEnabled(false);
        controller.getController().setEncryptionEnabled(false);
        controller.getController().getCancelAction().setEnabled(false);
        controller.removeAll();
        controller.abortButton.setEnabled(true);
        controller.add(controller.waitingPanel, BorderLayout.CENTER);
        controller.revalidate();
        controller.repaint();
    }

}
