/*
 * Runnable that sets the panel's export button enabled state; setExportButtonEnabled schedules it
 * on the Swing event thread.
 */
package imageviewer.export;

class ExportButtonEnabler3 implements Runnable {

    final boolean enabled;
    final ExportPanel2 panel;

    ExportButtonEnabler3(ExportPanel2 panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        panel.exportButton.setEnabled(enabled);
    }
}
