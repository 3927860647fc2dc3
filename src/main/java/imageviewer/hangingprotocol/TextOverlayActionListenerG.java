package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes duplicate actions to the panel, so the handler logic stays in one class.
 */
class TextOverlayActionListenerG implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerG(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onDuplicateClicked(e);
    }
}
