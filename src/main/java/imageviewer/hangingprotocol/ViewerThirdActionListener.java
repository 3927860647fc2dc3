package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each event unchanged to the owner, which moves an association down.
 */
class ViewerThirdActionListener implements ActionListener {

    final HangingStepsPanel owner;

    ViewerThirdActionListener(HangingStepsPanel argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.onMoveAssociationDown(evt);
    }
}
