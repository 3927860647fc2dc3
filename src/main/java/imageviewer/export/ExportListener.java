/*
 * Forwards the export button's action to ExportPanel2.doExport, which saves the options and starts
 * the export.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportListener implements ActionListener {

    final ExportPanel2 panel;

    ExportListener(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.doExport(e);
    }
}
