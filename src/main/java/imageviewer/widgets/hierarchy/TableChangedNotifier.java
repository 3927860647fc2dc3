/*
 * Runnable holding a prebuilt TableModelEvent; when run it fires that event on the study table
 * model, used for single-cell update notices.
 */
package imageviewer.widgets.hierarchy;

import javax.swing.event.TableModelEvent;

class TableChangedNotifier implements Runnable
{
    final StudyTableModel2 tableModel;
    final TableModelEvent tableEvent;

    TableChangedNotifier(StudyTableModel2 tableModel, TableModelEvent tableEvent)
    {
        this.tableModel = tableModel;
        this.tableEvent = tableEvent;
    }

    public void run()
    {
        tableModel.fireTableChanged(tableEvent);
    }
}
