/*
 * Forwards each action event it receives, unchanged, to insertFileIndex on the DataElementDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFileIndexForwarder implements ActionListener {
    final DataElementDialog owner;

    InsertFileIndexForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.insertFileIndex(event);
    }
}
