package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the current-date button to the owner's insertCurDate handler.
 */
class DialogActionForwarder implements ActionListener {
    final DataElementDialog owner;

    DialogActionForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.insertCurDate(event);
    }
}
