package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Internal class to forward the actionPerformed event to the method of the about dialog.
 */
class ViewerActionForwarder implements ActionListener {

    final AboutDialog dialog;

    ViewerActionForwarder(AboutDialog parent) {
        // Dialog reference fixed at construction and must be non-null.
        dialog = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every action on the listened control is treated as an OK click.
        dialog.onOkClicked(e);
    }
}
