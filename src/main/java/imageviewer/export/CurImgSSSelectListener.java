/*
 * Forwards clicks on curImgSSRadio to ExportPanel.onCurImgSSSelected, which disables and unticks
 * the crop box for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurImgSSSelectListener implements ActionListener {

    final ExportPanel panel;

    CurImgSSSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onCurImgSSSelected(event);
    }
}
