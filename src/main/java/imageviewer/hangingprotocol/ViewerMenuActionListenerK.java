/*
 * Forwards each action event unchanged to the owning dialog's addAttributeRow; the owner is fixed
 * at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerK implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerK(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.addAttributeRow(evt);
    }
}
