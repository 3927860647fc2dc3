package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to the overlay settings panel's onAddClicked handler,
 * and keeps no state beyond that panel.
 */
class TextOverlayActionListenerA implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerA(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onAddClicked(e);
    }
}
