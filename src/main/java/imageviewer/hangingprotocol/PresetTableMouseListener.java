/*
 * Mouse listener on the preset table that passes every click to handleTableClick, where double
 * clicks start editing.
 */
package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PresetTableMouseListener extends MouseAdapter {
    final LevelPresetsPanel owner;

    PresetTableMouseListener(LevelPresetsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.owner.handleTableClick(event);
    }
}
