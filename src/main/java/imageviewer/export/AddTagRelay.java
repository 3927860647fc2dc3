/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * addTagAction, so the dialog handles the command itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddTagRelay implements ActionListener {

    final AnonymPrefsDialog host;

    AddTagRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.addTagAction(event);
    }
}
