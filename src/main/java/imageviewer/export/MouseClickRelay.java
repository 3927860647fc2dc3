/*
 * Forwards each mouse click, unchanged, to the owning AnonymPrefsDialog's onTableClick; other
 * mouse events keep MouseAdapter's empty defaults.
 */
package imageviewer.export;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickRelay extends MouseAdapter {

    final AnonymPrefsDialog host;

    MouseClickRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        host.onTableClick(event);
    }

}
