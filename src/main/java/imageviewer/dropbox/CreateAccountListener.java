/*
 * Forwards each action event, unchanged, to openDropboxSite on the panel given at construction;
 * the package-private constructor keeps creation inside the same package.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the Dropbox site, where a new account can be created, from the account panel.
 */
class CreateAccountListener implements ActionListener {

    final DropboxAccountPanel controller;

    CreateAccountListener(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.openDropboxSite(e);
    }
}
