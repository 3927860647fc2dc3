/*
 * Forwards clicks on the sender URL button to DropboxSharePanel.openSenderUrl, which passes the
 * sender share URL to ImageViewer.openInBrowser.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SenderUrlOpenListener implements ActionListener {
    final DropboxSharePanel owner;

    SenderUrlOpenListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.openSenderUrl(e);
    }
}
