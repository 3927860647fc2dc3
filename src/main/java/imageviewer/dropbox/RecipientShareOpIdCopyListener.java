/*
 * Forwards clicks on the recipient share-op id copy button to
 * DropboxSharePanel.copyRecipientShareOpId, passing the event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipientShareOpIdCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    RecipientShareOpIdCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copyRecipientShareOpId(e);
    }

}
