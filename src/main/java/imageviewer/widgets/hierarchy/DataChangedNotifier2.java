/*
 * Runnable that makes a TreeLevelTableModel reload its entries and then fire a data-changed event.
 */
package imageviewer.widgets.hierarchy;

class DataChangedNotifier2 implements Runnable {

    final TreeLevelTableModel owner;

    DataChangedNotifier2(TreeLevelTableModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fireTableDataChanged();
    }
}
