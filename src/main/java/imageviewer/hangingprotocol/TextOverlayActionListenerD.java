package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes remove-all actions to the panel, so the handler logic stays in one class.
 */
class TextOverlayActionListenerD implements ActionListener {

    final OverlaySettingsPanel overlay;

    TextOverlayActionListenerD(OverlaySettingsPanel overlay) {
        this.overlay = overlay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overlay.onRemoveAllClicked(e);
    }
}
