package imageviewer.widgets;

/**
 * GridListener provides the interface for classes that wish to receive
 * notifications when the selected grid changes in an ImageGridPanel.
 */
public interface GridListener {

	/**
	 * Indicates the selected grid changed
	 * @param previousIndex The previous grid index
	 * @param newIndex The new grid index
	 */
	public void gridChanged(int previousIndex, int newIndex);

}
