/*
 * Forwards each action event it receives, unchanged, to selectAllProcedure on the
 * AnonymPrefsDialog given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllProcedureForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    SelectAllProcedureForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.selectAllProcedure(event);
    }
}
