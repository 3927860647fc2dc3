/*
 * Runnable that calls clearPendingRefresh on its ZoomToolPanel, so the zoom readout refresh can be
 * queued to run later.
 */
package imageviewer.tool.measure;

class ZoomPanelRefreshTask implements Runnable {
    final ZoomToolPanel owner;
    ZoomPanelRefreshTask(ZoomToolPanel panel) {
        owner = panel;
    }
    public void run() {
        owner.clearPendingRefresh();
    }
}
