/*
 * Keeps the ImageManipToolbar's vertical scroll bar in sync whenever the watched component is
 * resized or becomes shown, so its range follows the visible area.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DetailResizeListener extends ComponentAdapter {
	final ImageManipToolbar detailPanel;

	DetailResizeListener(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void componentResized(ComponentEvent event) {
		detailPanel.syncVerticalScrollBar();
	}

	public void componentShown(ComponentEvent event) {
		detailPanel.syncVerticalScrollBar();
	}
}
