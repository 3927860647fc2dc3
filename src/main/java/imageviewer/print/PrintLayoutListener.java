/*
 * Callbacks fired when a sheet's page count or selected page changes.
 */
package imageviewer.print;

public interface PrintLayoutListener {

	/**
	 * order carries the new page count.
	 */
	void onPageCountChanged(PrintLayoutPanel2 context, int order);

	void onSelectionChanged(PrintLayoutPanel2 context, PrintLayoutPanel prev,
			PrintLayoutPanel current, int index);

}
