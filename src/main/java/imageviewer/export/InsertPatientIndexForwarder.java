/*
 * Forwards each action event it receives, unchanged, to insertPatientIndex on the
 * DataElementDialog given at construction.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertPatientIndexForwarder implements ActionListener {
    final DataElementDialog owner;

    InsertPatientIndexForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.insertPatientIndex(event);
    }
}
