/*
 * Forwards each action event unchanged to the owning dialog's onBodyPartMatchChanged; the owner is
 * fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerJ implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerJ(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onBodyPartMatchChanged(evt);
    }
}
