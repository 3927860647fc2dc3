/*
 * Forwards action events to the frame panel's swapFirstColumnPair, and holds nothing except the
 * panel reference given to its constructor.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwapFirstColumnPairListener implements ActionListener {
    final HangingProtocolFramePanel panel;

    SwapFirstColumnPairListener(HangingProtocolFramePanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.swapFirstColumnPair(evt);
    }
}
