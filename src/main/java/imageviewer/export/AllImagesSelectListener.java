/*
 * Forwards clicks on the all-images scope radio to ExportPanel.onAllImagesSelected, which
 * refreshes whether the crop box is enabled.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllImagesSelectListener implements ActionListener {

    final ExportPanel panel;

    AllImagesSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onAllImagesSelected(event);
    }
}
