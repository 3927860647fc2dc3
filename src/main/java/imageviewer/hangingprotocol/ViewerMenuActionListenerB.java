/*
 * Forwards each action event unchanged to the owning dialog's onImportSeriesLaterality; the owner
 * is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerB implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerB(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportSeriesLaterality(evt);
    }
}
