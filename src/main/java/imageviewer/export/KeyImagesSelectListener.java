/*
 * Forwards clicks on the key-images scope radio to ExportPanel.onKeyImagesSelected, which disables
 * and unticks the crop box.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyImagesSelectListener implements ActionListener {

    final ExportPanel panel;

    KeyImagesSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onKeyImagesSelected(event);
    }
}
