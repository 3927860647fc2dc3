/*
 * Remove all button listener: it passes each click unchanged to
 * LevelPresetsPanel.onRemoveAllClicked, which clears the working preset list.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAllPresetsListener implements ActionListener {
    final LevelPresetsPanel owner;

    RemoveAllPresetsListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.onRemoveAllClicked(event);
    }
}
