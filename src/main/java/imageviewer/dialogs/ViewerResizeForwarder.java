package imageviewer.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Internal class to forward the resize event to the method of the about dialog.
 */
class ViewerResizeForwarder extends ComponentAdapter {

    final AboutDialog dialog;

    ViewerResizeForwarder(AboutDialog parent) {
        // The dialog reference is fixed; its resize handler runs on every size change.
        dialog = parent;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Fires for every resize event, including intermediate ones during a drag.
        dialog.onResized(e);
    }
}
