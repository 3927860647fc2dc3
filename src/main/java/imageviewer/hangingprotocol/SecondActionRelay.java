package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event unchanged to the owner's edit handler of the first view row.
 */
class SecondActionRelay implements ActionListener {

    final HangingProtocolPanel2 owner;

    SecondActionRelay(HangingProtocolPanel2 argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.editButton1ActionPerformed(evt);
    }
}
