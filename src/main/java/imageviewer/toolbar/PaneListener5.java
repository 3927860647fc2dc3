/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It swaps
 * verticalKeyPane's key icon, re-lays out verticalPanel, resyncs the vertical scroll bar and saves
 * the flag with setKeyExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener5 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener5(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.verticalKeyPane.setIcon(detailPanel.keyIconExpanded);
		// Validate first so the scroll bar sees the pane's new height.
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setKeyExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.verticalKeyPane.setIcon(detailPanel.keyIconCollapsed);
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setKeyExpanded(false);
	}
}
