/*
 * Runnable that calls clearPendingRefresh on the given MeasDistAndAnglesPanel when run, deferring
 * that refresh.
 */
package imageviewer.tool.measure;

class OverlayRefreshTask implements Runnable{
    final MeasDistAndAnglesPanel source;
    
    OverlayRefreshTask(MeasDistAndAnglesPanel source){
        this.source = source;
    }
    
    public void run() {
        source.clearPendingRefresh();
    }    
}
