/*
 * Forwards each action event it receives, unchanged, to selectAllImage on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllImageForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    SelectAllImageForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.selectAllImage(event);
    }
}
