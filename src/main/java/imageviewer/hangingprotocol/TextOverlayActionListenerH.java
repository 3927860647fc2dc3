package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to the overlay settings panel's onResetClicked handler,
 * and keeps no state beyond that panel.
 */
class TextOverlayActionListenerH implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerH(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onResetClicked(e);
    }
}
