/*
 * Forwards the deselect-all button's action to ExportPanel2.deselectAllSeries, which clears every
 * series check box.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllListener implements ActionListener {

    final ExportPanel2 panel;

    DeselectAllListener(ExportPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.deselectAllSeries(e);
    }
}
