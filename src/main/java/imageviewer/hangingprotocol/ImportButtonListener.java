/*
 * Passes each click it receives, with its event, on to the panel's onImportFromImage handler.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportButtonListener implements ActionListener {
    final DicomAttrMatchPanel panel;

    ImportButtonListener(DicomAttrMatchPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onImportFromImage(e);
    }
}
