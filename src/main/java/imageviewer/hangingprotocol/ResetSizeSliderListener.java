/*
 * Relays action events to the frame panel's resetSizeSlider, passing the event on unchanged; the
 * target panel is fixed when the listener is created.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetSizeSliderListener implements ActionListener {
    final HangingProtocolFramePanel panel;

    ResetSizeSliderListener(HangingProtocolFramePanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.resetSizeSlider(evt);
    }
}
