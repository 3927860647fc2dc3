/*
 * Keeps the bottom layout in step with its collapsible pane. Once the pane has finished expanding
 * or collapsing, it swaps the pane icon, relays out the bottom panel, rechecks whether the
 * external vertical scroll bar is needed, and stores the new expanded flag in the screen's pane
 * state.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class BottomPaneListener implements CollapsiblePaneListener {

	final ReportingToolbarPanel owner;

	BottomPaneListener(ReportingToolbarPanel owner) {
		this.owner = owner;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		owner.bottomCollapsiblePane.setIcon(owner.largeIcon);
		owner.bottomPanel.validate();
		owner.updateBottomScrollBar();
		owner.getPaneState().setReportingToolbarExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
		// do nothing
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
		// do nothing
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		owner.bottomCollapsiblePane.setIcon(owner.smallIcon);
		owner.bottomPanel.validate();
		owner.updateBottomScrollBar();
		owner.getPaneState().setReportingToolbarExpanded(false);
	}

}
