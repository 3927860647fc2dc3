package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to the overlay settings panel's onMoveDownClicked
 * handler, and keeps no state beyond that panel.
 */
class TextOverlayActionListenerF implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerF(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onMoveDownClicked(e);
    }
}
