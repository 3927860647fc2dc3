/*
 * Runnable that calls clearPendingRefresh on a MeasurementToolPanel; drawZoomInfo queues it on the
 * event thread.
 */
package imageviewer.tool.measure;

class PanelRefreshTask2 implements Runnable{
    final MeasurementToolPanel panel;
    
    PanelRefreshTask2(MeasurementToolPanel panel){
        this.panel = panel;
    }
    
    public void run() {
        panel.clearPendingRefresh();
    }    
}
