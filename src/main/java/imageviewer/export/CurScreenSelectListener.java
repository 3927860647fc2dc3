/*
 * Forwards clicks on curScreenRadio to ExportPanel.onCurScreenSelected, which disables and unticks
 * the crop box for this scope.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurScreenSelectListener implements ActionListener {

    final ExportPanel panel;

    CurScreenSelectListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onCurScreenSelected(event);
    }
}
