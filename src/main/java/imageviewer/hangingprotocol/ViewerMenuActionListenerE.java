/*
 * Passes each action event, together with the owning dialog, to the static
 * HangingViewDialog.relayMenuActionE; the owner is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerE implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerE(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        HangingViewDialog.relayMenuActionE(owner, evt);
    }
}
