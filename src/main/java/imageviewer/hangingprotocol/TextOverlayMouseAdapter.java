package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes every mouse click, whatever the button or click count, to the overlay settings panel's
 * onTableMouse. Other mouse events keep the adapter's empty defaults.
 */
class TextOverlayMouseAdapter extends MouseAdapter {

    final OverlaySettingsPanel overlay;

    TextOverlayMouseAdapter(OverlaySettingsPanel overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        overlay.onTableMouse(e);
    }
}
