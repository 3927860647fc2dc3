/*
 * Runnable that delivers a prebuilt event to a series model's listeners; fireRowRangeChanged
 * queues it for a single-row, single-column update.
 */
package imageviewer.widgets.hierarchy;

import javax.swing.event.TableModelEvent;

class TableChangedTask implements Runnable
{
	final TableModelEvent event;
	final SeriesTableModel table;
	
	TableChangedTask(SeriesTableModel table, TableModelEvent event)
	{
		this.table = table;
		this.event = event;
	}

	@Override
	public void run()
	{
		table.fireTableChanged(event);
	}
}
