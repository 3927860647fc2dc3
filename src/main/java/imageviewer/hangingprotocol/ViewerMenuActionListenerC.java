/*
 * Forwards each action event unchanged to the owning dialog's onImportSeriesOrientation; the owner
 * is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerC implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerC(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportSeriesOrientation(evt);
    }
}
