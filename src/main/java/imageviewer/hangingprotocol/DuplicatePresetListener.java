/*
 * Duplicate button listener: it passes each click unchanged to
 * LevelPresetsPanel.onDuplicateClicked, which appends a copy of the selected preset.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicatePresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    DuplicatePresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onDuplicateClicked(event);
    }
}
