package imageviewer.widgets;

/**
 * A source for selected values.
 */
public interface SizeSource {
	/**
	 * Get the current row size to use.
	 *
	 * @return current number of rows.
	 */

	public int getRowCount();
	/**
	 * Get the current column size.
	 *
	 * @return current number of columns.
	 */
	public int getColumnCount();
}
