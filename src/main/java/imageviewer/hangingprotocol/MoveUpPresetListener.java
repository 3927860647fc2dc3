/*
 * Move up button listener: it passes each click unchanged to LevelPresetsPanel.onMoveUpClicked,
 * which swaps the selected preset upward.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpPresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    MoveUpPresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onMoveUpClicked(event);
    }
}
