/*
 * Runnable that calls clearPendingRefresh on the given MeasureOptionsPanel when run, deferring
 * that refresh.
 */
package imageviewer.tool.measure;

class ToolRefreshTask implements Runnable{
    final MeasureOptionsPanel source;
    
    ToolRefreshTask(MeasureOptionsPanel source){
        this.source = source;
    }
    
    public void run() {
        source.clearPendingRefresh();
    }    
}
