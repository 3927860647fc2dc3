/*
 * Move down button listener: it passes each click unchanged to
 * LevelPresetsPanel.onMoveDownClicked, which swaps the selected preset downward.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownPresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    MoveDownPresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onMoveDownClicked(event);
    }
}
