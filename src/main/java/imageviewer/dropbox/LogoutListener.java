/*
 * Action listener that hands each event to the account panel's openDropboxSite method and does
 * nothing else.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LogoutListener implements ActionListener {

    final DropboxAccountPanel controller;

    LogoutListener(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.openDropboxSite(e);
    }

}
