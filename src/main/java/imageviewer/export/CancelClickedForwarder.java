/*
 * Forwards each action event it receives, unchanged, to onCancelClicked on the DataElementDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelClickedForwarder implements ActionListener {
    final DataElementDialog owner;

    CancelClickedForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onCancelClicked(event);
    }
}
