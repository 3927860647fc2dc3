/*
 * Forwards action events to the frame panel's swapBottomRowPair, keeping the panel passed at
 * construction as its only target.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwapBottomRowPairListener implements ActionListener {
    final HangingProtocolFramePanel panel;

    SwapBottomRowPairListener(HangingProtocolFramePanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.swapBottomRowPair(evt);
    }
}
