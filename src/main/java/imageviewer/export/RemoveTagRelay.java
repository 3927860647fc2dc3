/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * removeTagAction, so the dialog handles the command itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveTagRelay implements ActionListener {

    final AnonymPrefsDialog host;

    RemoveTagRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.removeTagAction(event);
    }
}
