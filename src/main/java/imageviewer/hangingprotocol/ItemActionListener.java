/*
 * Forwards each action event unchanged to the owning dialog's onViewerLevel; it stores only the
 * owner given at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemActionListener implements ActionListener {

    final AssociatedActionDialog owner;

    ItemActionListener(AssociatedActionDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onViewerLevel(evt);
    }
}
