/*
 * Runnable holding one row index; when run it fires a deletion event covering just that row on the
 * study table model.
 */
package imageviewer.widgets.hierarchy;

class RowsDeletedNotifier implements Runnable
{
    final StudyTableModel2 tableModel;
    final int row;

    RowsDeletedNotifier(StudyTableModel2 tableModel, int row)
    {
        this.tableModel = tableModel;
        this.row = row;
    }

    public void run()
    {
        tableModel.fireTableRowsDeleted(row, row);
    }
}
