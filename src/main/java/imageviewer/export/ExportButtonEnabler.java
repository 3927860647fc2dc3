/*
 * Sets the panel's export button to a fixed enabled state when run, as queued by
 * ExportPanel.setExportButtonEnabled.
 */
package imageviewer.export;

class ExportButtonEnabler implements Runnable {

    final boolean enabled;
    final ExportPanel panel;

    ExportButtonEnabler(ExportPanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        panel.asJ2KButton.setEnabled(enabled);
    }
}
