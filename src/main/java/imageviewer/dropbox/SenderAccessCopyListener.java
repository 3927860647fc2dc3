/*
 * Forwards clicks on the sender access-URL copy button to DropboxSharePanel.copySenderAccessData,
 * passing the event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SenderAccessCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    SenderAccessCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copySenderAccessData(e);
    }

}
