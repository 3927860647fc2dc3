package imageviewer.widgets;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Forwards each popup menu event to the matching combo handler. Each callback also prints a trace
 * line to standard output.
 */
class ComboPopupListener implements PopupMenuListener {
    final DisplayModeChooserComboBox combo;

    ComboPopupListener(DisplayModeChooserComboBox combo) {
        this.combo = combo;
    }

	/**
	 * Popup became visible.
	 *
	 * @param e PopupMenu Event object.
	 */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        System.out.println("popupMenuWillBecomeVisible()");
        combo.onPopupShow(e);
	}

	/**
	 * Popup became invisible.
	 *
	 * @param e PopupMenu Event object.
	 */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        System.out.println("popupMenuWillBecomeInvisible()");
        combo.onPopupHide(e);
	}

	/**
	 * Popup Cancelled.
	 *
	 * @param e PopupMenu Event object.
	 */
    public void popupMenuCanceled(PopupMenuEvent e) {
        System.out.println("popupMenuCanceled()");
        combo.onPopupCancel(e);
	}
}
