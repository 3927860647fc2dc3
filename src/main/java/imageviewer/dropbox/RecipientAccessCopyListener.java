/*
 * Forwards clicks on the recipient access-URL copy button to
 * DropboxSharePanel.copyRecipientAccessData, passing the event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipientAccessCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    RecipientAccessCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copyRecipientAccessData(e);
    }

}
