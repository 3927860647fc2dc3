package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes a control's action event to the owner through access$14000.
 */
class DialogActionForwarder implements ActionListener {
    final DataElementDialog owner;

    DialogActionForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DataElementDialog.access$14000(owner, event);
    }
}
