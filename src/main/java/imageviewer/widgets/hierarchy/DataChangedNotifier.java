/*
 * Runnable that, when run, fires a whole-table data-changed event on the given study table model.
 */
package imageviewer.widgets.hierarchy;

class DataChangedNotifier implements Runnable
{
    final StudyTableModel2 tableModel;

    DataChangedNotifier(StudyTableModel2 tableModel)
    {
        this.tableModel = tableModel;
    }

    public void run()
    {
        tableModel.fireTableDataChanged();
    }
}
