/*
 * Forwards each action event it receives, unchanged, to insertStudyIndex on the DataElementDialog
 * given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertStudyIndexForwarder implements ActionListener {
    final DataElementDialog owner;

    InsertStudyIndexForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.insertStudyIndex(event);
    }
}
