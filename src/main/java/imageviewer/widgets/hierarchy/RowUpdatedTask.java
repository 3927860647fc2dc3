/*
 * Runnable that fires a one-row update event; fireRowUpdatedLater queues it for the event thread.
 */
package imageviewer.widgets.hierarchy;

class RowUpdatedTask implements Runnable
{
	final int row;
	final SeriesTableModel table;
	
	RowUpdatedTask(SeriesTableModel table, int row)
	{
		this.table = table;
		this.row = row;
	}

	@Override
	public void run()
	{
		table.fireTableRowsUpdated(row, row);
	}
}
