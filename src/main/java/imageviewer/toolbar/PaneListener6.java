/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It swaps
 * horizontalDisplayPane's display-options icon, re-lays out horizontalPanel, resyncs the
 * horizontal scroll bar and records the state with setDispOptionsExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener6 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener6(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.horizontalDisplayPane.setIcon(detailPanel.displayOptionsIconExpanded);
		// The layout is validated before the sync, so the horizontal scroll bar reflects the
		// pane's new width.
		detailPanel.horizontalPanel.validate();
		detailPanel.syncHorizontalScrollBar();
		detailPanel.getViewState().setDispOptionsExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.horizontalDisplayPane.setIcon(detailPanel.displayOptionsIconCollapsed);
		detailPanel.horizontalPanel.validate();
		detailPanel.syncHorizontalScrollBar();
		detailPanel.getViewState().setDispOptionsExpanded(false);
	}
}
