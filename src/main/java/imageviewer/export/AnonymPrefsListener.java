/*
 * Forwards the anonymization preferences button's action to ExportPanel2.openAnonymPrefs, so that
 * method can stay package-private.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnonymPrefsListener implements ActionListener {

    final ExportPanel2 panel;

    AnonymPrefsListener(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.openAnonymPrefs(e);
    }
}
