/*
 * Forwards clicks on the recipient password copy button to
 * DropboxSharePanel.copyRecipientShareOpPassword, passing the action event through unchanged.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecipientShareOpPasswordCopyListener implements ActionListener {
    final DropboxSharePanel owner;

    RecipientShareOpPasswordCopyListener(final DropboxSharePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.copyRecipientShareOpPassword(e);
    }

}
