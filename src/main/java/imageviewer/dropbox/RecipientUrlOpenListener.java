/*
 * Forwards clicks on the recipient URL button to DropboxSharePanel.openRecipientUrl, which passes
 * the recipient share URL to ImageViewer.openInBrowser.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipientUrlOpenListener implements ActionListener {
    final DropboxSharePanel owner;

    RecipientUrlOpenListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.openRecipientUrl(e);
    }
}
