/*
 * Forwards each action event it receives, unchanged, to deselectAllImage on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllImageForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    DeselectAllImageForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.deselectAllImage(event);
    }
}
