package imageviewer.tool.measure;

/**
 * Command executed in the event dispatching thread to refresh the panel
 * using interesting data.
 *
 */
class RefreshPanelTask implements Runnable {
    /**
     * The panel refreshed when this task runs, fixed at construction.
     */
    final MeasurementPanel owner;

    /**
     * Create a new command executed on the EDT thread
     *
     */
    RefreshPanelTask(MeasurementPanel owner) {
        this.owner = owner;
    }

    /**
     * Executed by the EDT thread
     */
    @Override
    public void run() {
        // Queued by drawZoomInfo through runOnEventThread so the refresh can update Swing labels.
        owner.clearPendingRefresh();
    }
}
