package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands every action event unchanged to the panel's onRetryClicked method.
 */
class ForgotPasswordListener implements ActionListener {

    final DropboxAccountPanel controller;

    ForgotPasswordListener(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.onRetryClicked(e);
    }

}
