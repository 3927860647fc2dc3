package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the owner's remove handler of the first view row.
 */
class FirstActionRelay implements ActionListener {

    final HangingProtocolPanel2 owner;

    FirstActionRelay(HangingProtocolPanel2 argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.removeButton1ActionPerformed(evt);
    }
}
