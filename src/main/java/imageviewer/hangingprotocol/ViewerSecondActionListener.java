package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each event unchanged to the owner, which moves an association up.
 */
class ViewerSecondActionListener implements ActionListener {

    final HangingStepsPanel owner;

    ViewerSecondActionListener(HangingStepsPanel argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.onMoveAssociationUp(evt);
    }
}
