/*
 * Forwards each action event unchanged to the owning dialog's onImportStudyTiling; the owner is
 * fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerMenuActionListenerL implements ActionListener {

    final HangingViewDialog owner;

    ViewerMenuActionListenerL(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.onImportStudyTiling(evt);
    }
}
