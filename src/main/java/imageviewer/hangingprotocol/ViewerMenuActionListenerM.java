/*
 * Passes each action event, together with the owning dialog, to the static
 * HangingViewDialog.relayMenuActionM; the owner is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerM implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerM(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        HangingViewDialog.relayMenuActionM(owner, evt);
    }
}
