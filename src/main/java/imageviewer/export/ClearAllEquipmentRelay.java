/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * clearAllEquipment, so the dialog does the actual clearing.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllEquipmentRelay implements ActionListener {

    final AnonymPrefsDialog host;

    ClearAllEquipmentRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.clearAllEquipment(event);
    }
}
