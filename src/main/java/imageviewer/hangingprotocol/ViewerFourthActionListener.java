/*
 * Forwards each action event unchanged to the steps panel's onDuplicateAssociation; the panel is
 * fixed at construction, and nothing else is stored.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerFourthActionListener implements ActionListener {

    final HangingStepsPanel owner;

    ViewerFourthActionListener(HangingStepsPanel argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.onDuplicateAssociation(evt);
    }
}
