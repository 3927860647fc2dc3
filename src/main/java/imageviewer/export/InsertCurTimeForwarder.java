/*
 * Forwards each action event it receives, unchanged, to insertCurTime on the DataElementDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertCurTimeForwarder implements ActionListener {
    final DataElementDialog owner;

    InsertCurTimeForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.insertCurTime(event);
    }
}
