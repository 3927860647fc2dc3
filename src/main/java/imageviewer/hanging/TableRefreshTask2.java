/*
 * Runnable that calls fireTableDataChanged on the model it holds. scheduleTableRefresh passes it
 * to GUIUtil.runOnEventThread.
 */
package imageviewer.hanging;

class TableRefreshTask2 implements Runnable {
    final HangingProtocolTableModel table;
            
    TableRefreshTask2(HangingProtocolTableModel t) {
        table = t;
    }
    
    @Override
    public void run() {
        table.fireTableDataChanged(); 
    }    
}
