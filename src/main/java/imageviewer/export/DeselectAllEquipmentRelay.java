/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * deselectAllEquipment, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllEquipmentRelay implements ActionListener {

    final AnonymPrefsDialog host;

    DeselectAllEquipmentRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.deselectAllEquipment(event);
    }

}
