package imageviewer.tool.measure;

/**
 * Command executed in the event dispatching thread to refresh the options panel
 * using interesting data.
 *
 */
class RefreshOtherTask implements Runnable {
    final MeasureOptionsPanel owner;

    /**
     * Create a new command executed on the EDT thread
     *
     */
    RefreshOtherTask(MeasureOptionsPanel owner) {
        this.owner = owner;
    }

    /**
     * Executed by the EDT thread
     */
    @Override
    public void run() {
        // Only delegates; all refresh work lives in the owner's clearPendingRefresh method.
        owner.clearPendingRefresh();
    }
}
