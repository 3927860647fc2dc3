/*
 * Runnable that makes a TreeLevelTableModel reload its entries and then fire a structure-changed
 * event.
 */
package imageviewer.widgets.hierarchy;

class StructureChangedNotifier implements Runnable {

    final TreeLevelTableModel owner;

    StructureChangedNotifier(TreeLevelTableModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fireTableStructureChanged();
    }

}
