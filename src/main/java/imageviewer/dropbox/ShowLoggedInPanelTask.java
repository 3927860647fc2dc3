/*
 * Puts noAccountPanel on the account panel with the account and cancel controls enabled and
 * encryption disabled. It changes Swing components, so it belongs on the event thread.
 */
package imageviewer.dropbox;

import java.awt.BorderLayout;

class ShowLoggedInPanelTask implements Runnable {

    final DropboxAccountPanel controller;

    ShowLoggedInPanelTask(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getController().setAccountEnabled(true);
        controller.getController().setEncryptionEnabled(false);
        controller.getController().getCancelAction().setEnabled(true);
        controller.removeAll();
        controller.add(controller.noAccountPanel, BorderLayout.CENTER);
        controller.revalidate();
        controller.repaint();
    }

}
