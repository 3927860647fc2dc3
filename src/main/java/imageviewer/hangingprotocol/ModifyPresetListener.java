/*
 * Modify button listener: it passes each click unchanged to LevelPresetsPanel.onEditClicked, which
 * edits the selected preset.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModifyPresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    ModifyPresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onEditClicked(event);
    }
}
