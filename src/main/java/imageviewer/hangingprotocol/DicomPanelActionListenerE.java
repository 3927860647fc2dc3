/*
 * Forwards every action event it receives to the text overlay panel's onMultiLineChanged handler,
 * and keeps no state beyond that panel.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DicomPanelActionListenerE implements ActionListener {
    final TextOverlayPanel dicomPanel;

    DicomPanelActionListenerE(TextOverlayPanel dicomPanel) {
        this.dicomPanel = dicomPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dicomPanel.onMultiLineChanged(e);
    }
}
