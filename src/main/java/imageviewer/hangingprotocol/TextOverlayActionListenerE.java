package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to the overlay settings panel's onMoveUpClicked handler,
 * and keeps no state beyond that panel.
 */
class TextOverlayActionListenerE implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerE(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onMoveUpClicked(e);
    }
}
