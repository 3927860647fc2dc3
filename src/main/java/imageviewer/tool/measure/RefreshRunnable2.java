package imageviewer.tool.measure;

/**
 * Refresh the density labels.
 */
class RefreshRunnable2 implements Runnable {

    final DensityToolPanel target;

    /**
     * Create a new instance.
     * @param refresher  the panel to refresh.
     */
    RefreshRunnable2(DensityToolPanel refresher) {
        target = refresher;
    }

    /**
     * Update the components.
     */
    @Override
    public void run() {
        // Queued by DensityToolPanel.onPanelChanged. The refresh itself is done by the panel's
        // clearPendingRefresh.
        target.clearPendingRefresh();
    }

}
