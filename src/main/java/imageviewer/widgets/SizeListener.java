package imageviewer.widgets;

/**
 * A Listener to obtain size events.
 */
public interface SizeListener {
	/**
	 * Called when the size is chosen.
	 *
	 * @param rows number of rows.
	 * @param col  number of columns.
	 */
	public void onSizeChosen(int rows, int col);
}
