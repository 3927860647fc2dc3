/*
 * Forwards each action event unchanged to the owning dialog's onImportSeriesDescriptor; the owner
 * is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerG implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerG(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportSeriesDescriptor(evt);
    }
}
