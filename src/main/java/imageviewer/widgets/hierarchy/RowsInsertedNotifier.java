/*
 * Runnable holding one row index; when run it fires an insertion event covering just that row on
 * the study table model.
 */
package imageviewer.widgets.hierarchy;

class RowsInsertedNotifier implements Runnable
{
    final StudyTableModel2 tableModel;
    final int row;

    RowsInsertedNotifier(StudyTableModel2 tableModel, int row)
    {
        this.tableModel = tableModel;
        this.row = row;
    }

    public void run()
    {
        tableModel.fireTableRowsInserted(row, row);
    }
}
