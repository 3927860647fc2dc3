package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the owner's second relay handler.
 */
class SecondActionRelay implements ActionListener {

    final HangingProtocolPanel2 owner;

    SecondActionRelay(HangingProtocolPanel2 argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        HangingProtocolPanel2.relaySecondAction(owner, evt);
    }
}
