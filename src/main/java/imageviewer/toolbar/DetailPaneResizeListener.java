/*
 * Recomputes the side panel's vertical scroll bar whenever the component it listens to is resized
 * or shown, so the bar tracks the visible area.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DetailPaneResizeListener extends ComponentAdapter {
	final CustomToolbarPanel sidePanel;

	DetailPaneResizeListener(CustomToolbarPanel sidePanel) {
		this.sidePanel = sidePanel;
	}

	public void componentResized(ComponentEvent event) {
		sidePanel.updateVerticalScrollBar();
	}

	public void componentShown(ComponentEvent event) {
		sidePanel.updateVerticalScrollBar();
	}
}
