/*
 * A Runnable that sets the panel's export button to the enabled state fixed when the task was
 * built; ExportPanel3.setExportEnabled posts it through GUIUtil.runOnEventThread.
 */
package imageviewer.export;

class EnableExportButtonTask implements Runnable {
    final ExportPanel3 owner;
    final boolean enabled;

    EnableExportButtonTask(ExportPanel3 owner, boolean e ) {
        this.owner = owner;
        this.enabled = e;
    }

    @Override
    public void run() {
        owner.exportButton.setEnabled(enabled);
    }
}
