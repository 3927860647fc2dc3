/*
 * Action listener that passes every action event unchanged to the account panel's onLinkClicked
 * handler.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerEventForwarder implements ActionListener {

    final DropboxAccountPanel controller;

    ControllerEventForwarder(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.onLinkClicked(e);
    }

}
