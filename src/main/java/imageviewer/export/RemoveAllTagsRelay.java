/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * removeAllTagsAction, so the dialog handles the command itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAllTagsRelay implements ActionListener {

    final AnonymPrefsDialog host;

    RemoveAllTagsRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.removeAllTagsAction(event);
    }
}
