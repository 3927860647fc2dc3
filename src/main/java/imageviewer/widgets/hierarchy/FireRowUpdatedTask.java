/*
 * Runnable that tells a StudyTableModel's listeners that one row changed, using the same index as
 * first and last row.
 */
package imageviewer.widgets.hierarchy;

class FireRowUpdatedTask implements Runnable {
    final int row;
    final StudyTableModel table;

    FireRowUpdatedTask(StudyTableModel table, int row) {
        this.table = table;
        this.row = row;
    }

    public void run() {
        table.fireTableRowsUpdated(row,row);
    }
}
