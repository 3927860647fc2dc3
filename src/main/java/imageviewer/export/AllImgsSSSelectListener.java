/*
 * Forwards clicks on allImgsSSRadio to ExportPanel.onAllImgsSSSelected, which disables and unticks
 * the crop box for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllImgsSSSelectListener implements ActionListener {

    final ExportPanel panel;

    AllImgsSSSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onAllImgsSSSelected(event);
    }
}
