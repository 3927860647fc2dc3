/*
 * Forwards every action event it receives to the text overlay panel's onImmediateChanged handler,
 * and keeps no state beyond that panel.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DicomPanelActionListenerF implements ActionListener {
    final TextOverlayPanel dicomPanel;

    DicomPanelActionListenerF(TextOverlayPanel dicomPanel) {
        this.dicomPanel = dicomPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dicomPanel.onImmediateChanged(e);
    }
}
