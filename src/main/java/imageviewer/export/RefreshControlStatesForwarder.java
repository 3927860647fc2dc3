/*
 * Forwards each action event it receives, unchanged, to refreshControlStates on the
 * DataElementDialog passed in at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshControlStatesForwarder implements ActionListener {
    final DataElementDialog owner;

    RefreshControlStatesForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.refreshControlStates(event);
    }
}
