/*
 * Forwards each action event it receives, unchanged, to selectAllResults on the AnonymPrefsDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllResultsForwarder implements ActionListener {
    final AnonymPrefsDialog owner;

    SelectAllResultsForwarder(AnonymPrefsDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.selectAllResults(event);
    }
}
