package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends every click on the viewer table to the panel, which filters for double clicks.
 */
class ViewerTableMouseListener extends MouseAdapter {
    final KeyBindingsPanel panel;

    ViewerTableMouseListener(KeyBindingsPanel panel_) {
        super();
        this.panel = panel_;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        this.panel.onViewerTableClick(evt);
    }
}
