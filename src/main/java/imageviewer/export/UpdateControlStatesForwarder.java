package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes an action event to the owning dialog's updateControlStates handler.
 */
class UpdateControlStatesForwarder implements ActionListener {
    final DataElementDialog owner;

    UpdateControlStatesForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.updateControlStates(event);
    }
}
