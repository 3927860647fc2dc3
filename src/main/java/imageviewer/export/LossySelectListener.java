/*
 * Forwards clicks on the lossy radio to ExportPanel.onLossySelected, which enables the compression
 * label, value and slider.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LossySelectListener implements ActionListener {

    final ExportPanel panel;

    LossySelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onLossySelected(event);
    }
}
