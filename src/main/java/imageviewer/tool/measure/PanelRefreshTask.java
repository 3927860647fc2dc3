/*
 * Runnable that calls clearPendingRefresh on its WindowLevelPanel, so the refresh can be queued to
 * run later.
 */
package imageviewer.tool.measure;

class PanelRefreshTask implements Runnable {
    final WindowLevelPanel owner;
    PanelRefreshTask(WindowLevelPanel owner) {
        this.owner = owner;
    }
    public void run() {
        owner.clearPendingRefresh();
    }
}
