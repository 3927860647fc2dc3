/*
 * Forwards every action event it receives, unchanged, to the owning AnonymPrefsDialog's
 * selectAllEquipment, so the dialog changes the selection itself.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllEquipmentRelay implements ActionListener {

    final AnonymPrefsDialog host;

    SelectAllEquipmentRelay(AnonymPrefsDialog dialog) {
        host = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        host.selectAllEquipment(event);
    }

}
