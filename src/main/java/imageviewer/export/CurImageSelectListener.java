/*
 * Forwards clicks on the current-image scope radio to ExportPanel.onCurImageSelected, which
 * enables the crop box for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurImageSelectListener implements ActionListener {

    final ExportPanel panel;

    CurImageSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onCurImageSelected(event);
    }
}
