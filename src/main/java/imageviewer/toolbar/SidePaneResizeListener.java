package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Re-lays out the horizontal panel whenever the watched component is resized or shown.
 */
class SidePaneResizeListener extends ComponentAdapter {
	final SidePanel sidePanel;

	SidePaneResizeListener(SidePanel sidePanel) {
		this.sidePanel = sidePanel;
	}

	public void componentResized(ComponentEvent event) {
		sidePanel.layoutHorizontalPanel();
	}

	public void componentShown(ComponentEvent event) {
		sidePanel.layoutHorizontalPanel();
	}
}
