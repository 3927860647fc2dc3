/*
 * Stores the panel passed in and holds no other state, so one instance can be attached to several
 * buttons of that panel.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands every action event unchanged to the panel's onRetryClicked method.
 */
class LinkAccountListener implements ActionListener {

    final DropboxAccountPanel controller;

    LinkAccountListener(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        controller.onRetryClicked(e);
    }

}
