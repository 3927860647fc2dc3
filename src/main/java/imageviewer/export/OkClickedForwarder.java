/*
 * Forwards each action event it receives, unchanged, to onOkClicked on the DataElementDialog from
 * construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkClickedForwarder implements ActionListener {
    final DataElementDialog owner;

    OkClickedForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onOkClicked(event);
    }
}
