/*
 * Forwards each button action event to the frame panel's importPositionField, always calling the
 * panel instance given at construction.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportPositionFieldListener implements ActionListener {
    final HangingProtocolFramePanel panel;

    ImportPositionFieldListener(HangingProtocolFramePanel panel_) {
        this.panel = panel_;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.panel.importPositionField(evt);
    }
}
