/*
 * Runnable that calls fireTableDataChanged on a series model, which reloads the model's series
 * cache first.
 */
package imageviewer.widgets.hierarchy;

class DataChangedTask implements Runnable {
	final SeriesTableModel table;
	
	DataChangedTask(SeriesTableModel table) {
		this.table = table;
	}

	@Override
	public void run()
	{
		table.fireTableDataChanged();
	}
}
