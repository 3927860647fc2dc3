/*
 * Forwards each action event unchanged to the owning dialog's onImportSeriesIdentifier; the owner
 * is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerA implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerA(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportSeriesIdentifier(evt);
    }
}
