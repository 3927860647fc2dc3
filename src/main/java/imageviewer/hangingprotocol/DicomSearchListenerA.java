/*
 * Calls the text overlay panel's saveField on every kind of document change: insert, remove and
 * attribute change. Each edit to the watched text therefore reaches the panel at once, and the
 * listener keeps no state of its own.
 */
package imageviewer.hangingprotocol;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DicomSearchListenerA implements DocumentListener {
    final TextOverlayPanel dicomPanel;

    DicomSearchListenerA(TextOverlayPanel dicomPanel) {
        this.dicomPanel = dicomPanel;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.dicomPanel.saveField();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.dicomPanel.saveField();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.dicomPanel.saveField();
    }
}
