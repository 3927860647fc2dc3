/*
 * Whenever the bottom scroll pane is resized or shown, rechecks whether its content is taller than
 * the bottom panel, which decides if the external vertical scroll bar appears.
 */
package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class BottomResizeListener extends ComponentAdapter {

	final ReportingToolbarPanel owner;

	BottomResizeListener(ReportingToolbarPanel owner) {
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		owner.updateBottomScrollBar();
	}

	public void componentShown(ComponentEvent e) {
		owner.updateBottomScrollBar();
	}
}
