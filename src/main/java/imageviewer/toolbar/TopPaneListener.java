/*
 * Keeps the top layout in step with its collapsible pane. Once the pane has finished expanding or
 * collapsing, it swaps the pane icon, relays out the top panel, rechecks whether the external
 * horizontal scroll bar is needed, and stores the new expanded flag in the screen's pane state.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class TopPaneListener implements CollapsiblePaneListener {

	final ReportingToolbarPanel owner;

	TopPaneListener(ReportingToolbarPanel owner) {
		this.owner = owner;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		owner.topCollapsiblePane.setIcon(owner.largeIcon);
		owner.topPanel.validate();
		owner.updateTopScrollBar();
		owner.getPaneState().setReportingToolbarExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
		// do nothing
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
		// do nothing
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		owner.topCollapsiblePane.setIcon(owner.smallIcon);
		owner.topPanel.validate();
		owner.updateTopScrollBar();
		owner.getPaneState().setReportingToolbarExpanded(false);
	}
}
