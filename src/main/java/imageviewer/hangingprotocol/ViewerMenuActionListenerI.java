/*
 * Forwards each action event unchanged to the owning dialog's onImportSeriesProtocol; the owner is
 * fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerI implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerI(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportSeriesProtocol(evt);
    }
}
