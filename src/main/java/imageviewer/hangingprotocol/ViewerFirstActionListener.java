/*
 * Forwards each action event unchanged to the steps panel's onRemoveAllAssociations; the panel is
 * fixed at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerFirstActionListener implements ActionListener {

    final HangingStepsPanel owner;

    ViewerFirstActionListener(HangingStepsPanel argOwner) {
        owner = argOwner;
    }

    @Override
    public void actionPerformed(
            ActionEvent evt) {
        owner.onRemoveAllAssociations(evt);
    }
}
