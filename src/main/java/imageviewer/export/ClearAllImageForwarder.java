/*
 * Forwards each action event it receives, unchanged, to clearAllImage on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllImageForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    ClearAllImageForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.clearAllImage(event);
    }
}
