/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * editTagAction, so the dialog handles the command itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditTagRelay implements ActionListener {

    final AnonymPrefsDialog host;

    EditTagRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.editTagAction(event);
    }
}
