/*
 * Remove button listener: it passes each click unchanged to LevelPresetsPanel.onRemoveClicked,
 * which deletes the selected preset.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemovePresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    RemovePresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onRemoveClicked(event);
    }
}
