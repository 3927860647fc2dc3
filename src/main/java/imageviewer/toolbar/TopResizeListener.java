/*
 * Whenever the top scroll pane is resized or shown, rechecks whether its content is wider than the
 * top panel, which decides if the external horizontal scroll bar appears.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class TopResizeListener extends ComponentAdapter {

	final ReportingToolbarPanel owner;

	TopResizeListener(ReportingToolbarPanel owner) {
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		owner.updateTopScrollBar();
	}

	public void componentShown(ComponentEvent e) {
		owner.updateTopScrollBar();
	}
}
