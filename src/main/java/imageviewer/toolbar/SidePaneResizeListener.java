/*
 * Recomputes the side panel's horizontal scroll bar whenever the watched component is resized or
 * shown, so the bar matches the visible width.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SidePaneResizeListener extends ComponentAdapter {
	final CustomToolbarPanel sidePanel;

	SidePaneResizeListener(CustomToolbarPanel sidePanel) {
		this.sidePanel = sidePanel;
	}

	public void componentResized(ComponentEvent event) {
		sidePanel.updateHorizontalScrollBar();
	}

	public void componentShown(ComponentEvent event) {
		sidePanel.updateHorizontalScrollBar();
	}
}
