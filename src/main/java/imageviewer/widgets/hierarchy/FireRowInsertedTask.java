/*
 * Runnable that tells a StudyTableModel's listeners that one row was inserted, using the same
 * index as first and last row.
 */
package imageviewer.widgets.hierarchy;

class FireRowInsertedTask implements Runnable {
    final int row;
    final StudyTableModel table;

    FireRowInsertedTask(StudyTableModel table, int row) {
        this.table = table;
        this.row = row;
    }

    public void run() {
        table.fireTableRowsInserted(row,row);
    }
}
