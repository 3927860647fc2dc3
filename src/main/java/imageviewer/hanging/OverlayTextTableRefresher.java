/*
 * Runnable that makes the given OverlayTextTableModel call fireTableDataChanged, so all rows
 * reload.
 */
package imageviewer.hanging;

class OverlayTextTableRefresher implements Runnable {
	final OverlayTextTableModel table;

	OverlayTextTableRefresher( final OverlayTextTableModel table) {
		this.table = table;
	}

	public void run() {
		table.fireTableDataChanged();
	}
}
