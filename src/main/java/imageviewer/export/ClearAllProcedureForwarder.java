/*
 * Forwards each action event it receives, unchanged, to clearAllProcedure on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllProcedureForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    ClearAllProcedureForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.clearAllProcedure(event);
    }
}
