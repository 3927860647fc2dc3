/*
 * Runnable that delivers a prebuilt TableModelEvent, such as a single-cell update, to a
 * StudyTableModel's listeners when it runs.
 */
package imageviewer.widgets.hierarchy;

import javax.swing.event.TableModelEvent;

class FireTableChangedTask implements Runnable {
    final TableModelEvent event;
    final StudyTableModel table;

    FireTableChangedTask(StudyTableModel table, TableModelEvent event) {
        this.table = table;
        this.event = event;
    }

    public void run() {
        table.fireTableChanged(event);
    }
}
