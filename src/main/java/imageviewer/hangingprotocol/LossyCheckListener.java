/*
 * Forwards each action event from the lossy-first checkbox to
 * LoadSettingsPanel.onLossyCheckChanged, which updates the dependent second box.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LossyCheckListener implements ActionListener {
    final LoadSettingsPanel panel;

    LossyCheckListener(LoadSettingsPanel aPanel) {
        super();
        panel = aPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.onLossyCheckChanged(e);
    }
}
