/*
 * Runnable that makes a StudyTableModel reload its filtered studies and announce a full data
 * change.
 */
package imageviewer.widgets.hierarchy;

class FireDataChangedTask implements Runnable {
    final StudyTableModel table;

    FireDataChangedTask(StudyTableModel table) {
        this.table = table;
    }

    public void run() {
        table.fireTableDataChanged();
    }
}
