/*
 * Forwards action events to the frame panel's swapSecondColumnPair, and holds nothing except the
 * panel reference given to its constructor.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwapSecondColumnPairListener implements ActionListener {
    final HangingProtocolFramePanel panel;

    SwapSecondColumnPairListener(HangingProtocolFramePanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.swapSecondColumnPair(evt);
    }
}
