/*
 * Passes each click it receives to the panel's onRemoveClicked, which notifies the panel's
 * MatchPanelListeners.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveButtonListener implements ActionListener {
    final DicomAttrMatchPanel panel;

    RemoveButtonListener(DicomAttrMatchPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onRemoveClicked(e);
    }
}
