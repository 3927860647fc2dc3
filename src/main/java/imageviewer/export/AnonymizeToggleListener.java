/*
 * Forwards the anonymize check box's action to ExportPanel2.onAnonymizeToggled, keeping the
 * preferences button in step with the box.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnonymizeToggleListener implements ActionListener {

    final ExportPanel2 panel;

    AnonymizeToggleListener(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.onAnonymizeToggled(e);
    }
}
