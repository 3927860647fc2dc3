/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It swaps
 * verticalRotatePane's flip icon, re-lays out verticalPanel, resyncs the vertical scroll bar and
 * records the state with setGeomExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener4 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener4(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.verticalRotatePane.setIcon(detailPanel.flipIconExpanded);
		// Validation comes first, so the scroll bar sync reads the updated size.
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setGeomExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.verticalRotatePane.setIcon(detailPanel.flipIconCollapsed);
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setGeomExpanded(false);
	}
}
