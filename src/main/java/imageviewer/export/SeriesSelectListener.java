/*
 * Forwards clicks on the current-series radio to ExportPanel.onCurSeriesSelected, which enables
 * the crop box for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SeriesSelectListener implements ActionListener {

    final ExportPanel panel;

    SeriesSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onCurSeriesSelected(event);
    }
}
