/*
 * Forwards the select-all button's action to ExportPanel2.selectAllSeries, which checks every
 * series check box.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllListener implements ActionListener {

    final ExportPanel2 panel;

    SelectAllListener(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.selectAllSeries(e);
    }
}
