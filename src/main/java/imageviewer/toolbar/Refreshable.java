/*
 * Single-method interface for objects that update themselves when refresh is called.
 */
package imageviewer.toolbar;

public interface Refreshable {
	void refresh();
}
