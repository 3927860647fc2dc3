/*
 * Passes every change of the compression slider to ExportPanel.onCompressionSliderChanged, which
 * copies the slider value into the label beside it.
 */
package imageviewer.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CompressionSliderListener implements ChangeListener {

    final ExportPanel panel;

    CompressionSliderListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        panel.onCompressionSliderChanged(event);
    }
}
