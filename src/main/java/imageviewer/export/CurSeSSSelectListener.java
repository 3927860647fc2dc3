/*
 * Forwards clicks on curSeSSRadio to ExportPanel.onCurSeSSSelected, which disables and clears the
 * crop option for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurSeSSSelectListener implements ActionListener {

    final ExportPanel panel;

    CurSeSSSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onCurSeSSSelected(event);
    }
}
