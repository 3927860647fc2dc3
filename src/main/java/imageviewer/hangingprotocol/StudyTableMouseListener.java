/*
 * Passes each mouse click on the study table to the key bindings panel, which opens the editor
 * only on a double click.
 */
package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StudyTableMouseListener extends MouseAdapter {
    final KeyBindingsPanel panel;

    StudyTableMouseListener(KeyBindingsPanel panel_) {
        super();
        this.panel = panel_;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        this.panel.onStudyTableClick(evt);
    }
}
