/*
 * Forwards clicks on the lossless radio to ExportPanel.onLosslessSelected, which greys out the
 * compression label, value and slider.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LosslessSelectListener implements ActionListener {

    final ExportPanel panel;

    LosslessSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onLosslessSelected(event);
    }
}
