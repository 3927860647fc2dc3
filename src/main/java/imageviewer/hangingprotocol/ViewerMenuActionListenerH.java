/*
 * Forwards each action event unchanged to the owning dialog's onImportBodyPart; the owner is fixed
 * at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerH implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerH(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportBodyPart(evt);
    }
}
