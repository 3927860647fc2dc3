/*
 * Forwards clicks on the recipient user-id copy button to DropboxSharePanel.copyRecipientUserId,
 * passing the event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipientUserIdCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    RecipientUserIdCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copyRecipientUserId(e);
    }

}
