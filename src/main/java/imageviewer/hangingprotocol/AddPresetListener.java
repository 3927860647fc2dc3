/*
 * Add button listener: it passes each click unchanged to LevelPresetsPanel.onAddClicked, which
 * opens the dialog for a new preset.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPresetListener implements ActionListener {
    final LevelPresetsPanel owner;

    AddPresetListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onAddClicked(event);
    }
}
