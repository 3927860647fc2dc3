/*
 * Forwards each action event unchanged to the owning dialog's onImportPatientPosition; the owner
 * is fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerF implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerF(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.onImportPatientPosition(evt);
    }
}
