/*
 * Runnable that fires a one-row insertion event; fireRowInsertedLater queues it for the event
 * thread.
 */
package imageviewer.widgets.hierarchy;

class RowInsertedTask implements Runnable
{
	final int row;
	final SeriesTableModel table;
	
	RowInsertedTask(SeriesTableModel table, int row)
	{
		this.table = table;
		this.row = row;
	}
	
	@Override
	public void run()
	{
		table.fireTableRowsInserted(row, row);
	}
}
