/*
 * Passes each action event, together with the owning dialog, to the static
 * HangingViewDialog.relayMenuActionD; the owner is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerD implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerD(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        HangingViewDialog.relayMenuActionD(owner, evt);
    }
}
