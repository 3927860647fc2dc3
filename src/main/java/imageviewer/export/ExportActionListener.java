/*
 * Starts an export when the export button is pressed, by calling ExportPanel.startExport with the
 * button's event.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener {

    final ExportPanel panel;

    ExportActionListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.startExport(event);
    }
}
