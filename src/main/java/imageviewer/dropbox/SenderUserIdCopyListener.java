/*
 * Forwards clicks on the sender user-id copy button to DropboxSharePanel.copySenderUserId, passing
 * the event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SenderUserIdCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    SenderUserIdCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copySenderUserId(e);
    }

}
