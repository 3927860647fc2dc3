/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It switches
 * verticalZoomPane's magnifier icon, re-lays out verticalPanel, resyncs the vertical scroll bar
 * and stores the flag with setZoomExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener2 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener2(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.verticalZoomPane.setIcon(detailPanel.magnifierIconExpanded);
		// Validate before the sync, so the scroll bar range reflects the resized pane.
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setZoomExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.verticalZoomPane.setIcon(detailPanel.magnifierIconCollapsed);
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setZoomExpanded(false);
	}
}
