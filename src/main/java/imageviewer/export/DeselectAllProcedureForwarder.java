/*
 * Forwards each action event it receives, unchanged, to deselectAllProcedure on the
 * AnonymPrefsDialog passed in at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllProcedureForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    DeselectAllProcedureForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.deselectAllProcedure(event);
    }
}
